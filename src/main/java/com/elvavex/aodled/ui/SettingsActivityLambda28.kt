/*
 * Handles a dialog button click. Kind 0 passes the payload set to leaveOutOtherProfilesApply, and
 * any other kind saves the fixed colour held in the payload's IntArray as it stands at click time.
 */
package com.elvavex.aodled.ui

import android.content.DialogInterface

internal class SettingsActivityLambda28(val activity: SettingsActivity, val payload: Any?, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, pos: Int) {
        when (kind) {
            0 -> activity.leaveOutOtherProfilesApply(payload as Set<*>)
            else -> activity.save(activity.cfg.copy(fixedColour = (payload as IntArray)[0]))
        }
    }
}
