/*
 * Dialog button handler that reports an empty selection to the callback, whichever button was
 * pressed.
 */
package com.elvavex.aodled.ui

import android.content.DialogInterface

internal class AppFilterClearListener(private val onSelected: (Set<String>) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) { onSelected(emptySet()) }
}
