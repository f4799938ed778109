/*
 * Dismissing the dialog, by any route, makes the activity call syncControls.
 */
package com.elvavex.aodled.ui

import android.content.DialogInterface

internal class DialogDismissListener(val activity: SettingsActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) = activity.syncControls()
}
