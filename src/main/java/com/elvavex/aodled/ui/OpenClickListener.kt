/*
 * Handles two kinds of click. Kind 0 starts a settings screen built by an intent factory, with a
 * fallback if the screen cannot be found. Any other kind runs a dialog click action and then
 * dismisses the snackbar.
 */
package com.elvavex.aodled.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

internal class OpenClickListener(val first: Any, val second: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val activity = first as SettingsActivity
                @Suppress("UNCHECKED_CAST")
                val intent = (second as () -> Intent).invoke()
                try {
                    activity.startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    // If the detailed listener page is missing, the general listener list is
                    // opened instead. Any other failed action falls back to the main settings
                    // screen.
                    val action = when (intent.action) {
                        Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS -> Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
                        else -> Settings.ACTION_SETTINGS
                    }
                    activity.startActivity(Intent(action))
                }
            }
            else -> {
                val snackbar = first as Snackbar
                (second as HelpDialogListener).onClick(view)
                // The snackbar is dismissed after the click.
                snackbar.dismiss()
            }
        }
    }
}
