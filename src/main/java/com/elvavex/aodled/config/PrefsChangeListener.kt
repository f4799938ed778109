/*
 * Adapts a plain callback to SharedPreferences change events, ignoring which store and key
 * changed.
 */
package com.elvavex.aodled.config

import android.content.SharedPreferences

/** Listener that calls [callback] whenever any SharedPreferences key changes. */
class PrefsChangeListener(
    private val callback: () -> Unit,
) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) = callback()
}
