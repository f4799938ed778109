/*
 * Click handler whose variant byte decides how its three Any arguments are cast. Variant 0 resets
 * three pulse sliders to defaults, and any other variant saves the activity config with filter
 * settings taken from another config.
 */
package com.elvavex.aodled.ui

import android.view.View
import com.elvavex.aodled.config.FilterMode
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.PULSE_PAUSES
import com.elvavex.aodled.config.PULSE_PERIODS
import com.google.android.material.slider.Slider

internal class PulseClickListener(
    private val first:  Any,
    private val second: Any,
    private val third:  Any,
    private val variant: Byte,
) : View.OnClickListener {
    override fun onClick(_view: View) {
        when (variant) {
            0.toByte() -> {
                val slider      = first  as Slider
                val countSlider = second as Slider
                val pauseSlider = third  as Slider
                slider.value      = nearestPulseValue(PULSE_PERIODS, 4000L)
                // The default count of 3 is clamped to the slider's top value, so a slider ending
                // at 2 is set to 2.
                countSlider.value = 3.coerceIn(1, countSlider.valueTo.toInt()).toFloat()
                pauseSlider.value = nearestPulseValue(PULSE_PAUSES, 0L)
            }
            else -> {
                val activity   = first  as SettingsActivity
                val filterMode = second as FilterMode
                val config     = third  as LightConfig
                // Only the list matching filterMode is copied along with config's filterMode, and
                // the other list keeps the activity's current value.
                activity.save(
                    if (filterMode == FilterMode.ALLOW)
                        activity.cfg.copy(filterMode = config.filterMode, allowList = config.allowList)
                    else
                        activity.cfg.copy(filterMode = config.filterMode, ignoreList = config.ignoreList)
                )
            }
        }
    }
}
