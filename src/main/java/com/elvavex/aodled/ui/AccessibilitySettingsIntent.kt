/*
 * Supplies an intent that opens the system accessibility settings screen, built fresh on each
 * call.
 */
package com.elvavex.aodled.ui

import android.content.Intent
import android.provider.Settings

internal class AccessibilitySettingsIntent : () -> Intent {
    override fun invoke(): Intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
}
