/*
 * Helpers for the settings screen's dialogs: the pulse sliders and their readouts, the colour
 * sliders, and help text.
 */
package com.elvavex.aodled.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elvavex.aodled.R
import com.elvavex.aodled.config.PULSE_PAUSES
import com.elvavex.aodled.config.PULSE_PERIODS
import com.elvavex.aodled.config.Pulse
import com.elvavex.aodled.service.ensureVisible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider
import com.google.android.material.snackbar.Snackbar
import kotlin.math.abs

/** Index, as a slider value, of the entry of [values] nearest to [value]. */
fun nearestPulseValue(values: List<Long>, value: Long): Float =
    values.indices.minByOrNull { abs(values[it] - value) }!!.toFloat()

/** The pulse that the speed, blinks and pause sliders pick. */
fun pickedPulse(speed: Slider, blinks: Slider, pause: Slider): Pulse =
    Pulse(PULSE_PERIODS[speed.value.toInt()], blinks.value.toInt(), PULSE_PAUSES[pause.value.toInt()])

/** Writes the sliders' values into their labels; the warning shows for blinks faster than one a second. */
fun showPulseControls(speedLabel: TextView, activity: Activity, blinksLabel: TextView, pauseLabel: TextView,
                      blinks: Slider, flashWarning: View, speed: Slider, pause: Slider) {
    val pulse = pickedPulse(speed, blinks, pause)
    speedLabel.text = activity.getString(R.string.pulse_speed, pulse.periodMs / 1000f)
    blinksLabel.text = activity.getString(R.string.pulse_blinks, pulse.blinks)
    pauseLabel.text = activity.getString(R.string.pulse_pause, pulse.pauseMs / 1000f)
    flashWarning.visibility = if (pulse.periodMs <= 1000L && pulse.blinks > 1) View.VISIBLE else View.GONE
}

/** Moves the hue, saturation and brightness sliders to colour[0] without their listeners acting. */
fun setColourSliders(colour: IntArray, syncing: BooleanArray, hue: Slider, saturation: Slider, brightness: Slider) {
    val hsv = FloatArray(3)
    Color.colorToHSV(colour[0], hsv)
    syncing[0] = true
    hue.value = hsv[0].coerceIn(hue.valueFrom, hue.valueTo)
    saturation.value = hsv[1]
    brightness.value = hsv[2]
    syncing[0] = false
}

/** Writes colour[0] into the hex field without its watcher acting. */
fun setColourHex(syncing: BooleanArray, hex: EditText, colour: IntArray) {
    syncing[0] = true
    hex.setText(String.format("#%06X", colour[0] and 0xFFFFFF))
    syncing[0] = false
}

/** Shows colour[0] in the preview, and the warning when it is too dark to show as a light. */
fun showColourPreview(preview: ImageView, colour: IntArray, contrastWarning: View) {
    preview.setImageDrawable(ColorDrawable(colour[0]))
    contrastWarning.visibility = if (colour[0].ensureVisible() == null) View.VISIBLE else View.GONE
}

/** Shows help text; a long one offers the whole text in a dialog. */
fun showHelp(activity: Activity, view: View, resId: Int, long: Boolean) {
    val snackbar = Snackbar.make(view, resId, Snackbar.LENGTH_LONG)
    if (long) {
        snackbar.setAction(R.string.help_more,
            OpenClickListener(snackbar, HelpDialogListener(activity, resId), 1))
    }
    snackbar.show()
}

/** Opens the help text [resId] in a dialog. */
class HelpDialogListener(val activity: Activity, val resId: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        MaterialAlertDialogBuilder(activity).setMessage(resId).setPositiveButton(android.R.string.ok, null).show()
    }
}
