/*
 * Click handler that sets the checked state of every box in one list at once, with the variant
 * fixed at construction choosing whether to check or clear them.
 */
package com.elvavex.aodled.ui

import android.view.View
import android.widget.CheckBox

internal class AppFilterCheckAllListener(
    private val boxes:   ArrayList<CheckBox>,
    private val variant: Byte,
) : View.OnClickListener {
    override fun onClick(_view: View) {
        // Variant 0 checks every box, any other variant clears them all
        when (variant) {
            0.toByte() -> boxes.forEach { cb -> cb.isChecked = true }
            else       -> boxes.forEach { cb -> cb.isChecked = false }
        }
    }
}
