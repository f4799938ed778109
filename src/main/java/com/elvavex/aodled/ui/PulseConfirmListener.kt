/*
 * Dialog confirm handler that builds a Pulse from the three sliders through pickedPulse and
 * passes it to the callback.
 */
package com.elvavex.aodled.ui

import android.content.DialogInterface
import com.elvavex.aodled.config.Pulse
import com.google.android.material.slider.Slider

internal class PulseConfirmListener(
    private val onPicked: (Pulse) -> Any?,
    private val first:    Slider,
    private val second:   Slider,
    private val third:    Slider,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) { onPicked(pickedPulse(first, second, third)) }
}
