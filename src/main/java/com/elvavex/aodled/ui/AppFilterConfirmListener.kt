/*
 * Confirms an app-filter dialog by reporting the tags of the checked boxes.
 */
package com.elvavex.aodled.ui

import android.content.DialogInterface
import android.widget.CheckBox

internal class AppFilterConfirmListener(
    private val onSelected: (Set<String>) -> Unit,
    private val boxes: ArrayList<CheckBox>,
    private val extra:  ArrayList<CheckBox>,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // A non-String tag makes the cast throw, and duplicate tags across both lists collapse
        // into one.
        onSelected((boxes + extra).filter { it.isChecked }.map { check -> check.tag as String }.toSet())
    }
}
