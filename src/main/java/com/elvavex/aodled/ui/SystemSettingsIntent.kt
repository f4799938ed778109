/*
 * Builds an intent for the main system settings when useMainSettings is true, and for the display
 * settings otherwise.
 */
package com.elvavex.aodled.ui

import android.content.Intent
import android.provider.Settings

internal class SystemSettingsIntent(val useMainSettings: Boolean) : () -> Intent {
    override fun invoke(): Intent =
        Intent(if (useMainSettings) Settings.ACTION_SETTINGS else Settings.ACTION_DISPLAY_SETTINGS)
}
