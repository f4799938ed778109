/*
 * Reacts to slider moves in one of two ways, picked by a variant byte that each secondary
 * constructor fixes. Variant 0 passes its text views, activity, extra view and three stored
 * sliders to showPulseControls on every change. Variant 1 reads the three stored sliders as hue,
 * saturation and brightness, converts them to an RGB colour kept in a shared IntArray, then calls
 * the colour helpers with the text field, image and colour. Neither path uses the slider or
 * value that is passed to onValueChange.
 */
package com.elvavex.aodled.ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.slider.BaseOnChangeListener
import com.google.android.material.slider.Slider
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The slots are typed Any and cast per variant, so an object in the wrong slot throws
 * ClassCastException on the first change.
 */
internal class PulseSliderChangeListener internal constructor(
    private val variant: Byte,
    private val first:   Any,
    private val callback: Any,
    private val second:  Any,
    private val third:   Any,
    private val slider:  Slider,
    private val view:    Any,
    private val secondSlider: Slider,
    private val thirdSlider:  Slider,
) : Slider.OnChangeListener {
    constructor(
        view:    TextView,
        activity: Activity,
        secondView: TextView,
        thirdView:  TextView,
        slider:  Slider,
        extraView: View,
        secondSlider: Slider,
        thirdSlider:  Slider,
    ) : this(0.toByte(), view, activity, secondView, thirdView, slider, extraView, secondSlider, thirdSlider)

    /**
     * The ImageView goes into the callback slot, the IntArray into second and the EditText into
     * third, matching the casts below.
     */
    constructor(
        ref:     BooleanArray,
        colour:  IntArray,
        slider:  Slider,
        secondSlider: Slider,
        thirdSlider:  Slider,
        text:    EditText,
        view:    ImageView,
        extraView: View,
    ) : this(1.toByte(), ref, view, colour, text, slider, extraView, secondSlider, thirdSlider)

    override fun onValueChange(slider: Slider, newValue: Float, fromUser: Boolean) {
        when (variant) {
            0.toByte() -> showPulseControls(
                first   as TextView,
                callback as Activity,
                second  as TextView,
                third   as TextView,
                this.slider,
                view    as View,
                secondSlider,
                thirdSlider,
            )
            else -> {
                val ref    = first    as BooleanArray
                val colour = second   as IntArray
                val text   = third    as EditText
                val img    = callback as ImageView
                // While the flag is set, slider moves leave the colour and its views unchanged.
                if (!ref[0]) {
                    val hue        = this.slider.value
                    val saturation = secondSlider.value
                    val brightness = thirdSlider.value
                    // HSV to RGB: the 60° hue sector decides which component gets the chroma
                    val sector = (hue % 360f + 360f) % 360f / 60f
                    // Example: hue 90, saturation 1 and brightness 1 give sector 1.5, chroma 1 and
                    // x 0.5, so case 1 yields (0.5, 1, 0) and, with m 0, rgb(128, 255, 0).
                    val chroma = saturation * brightness
                    val x      = (1f - abs(sector % 2f - 1f)) * chroma
                    val (r, g, b) = when (sector.toInt()) {
                        0    -> Triple(chroma, x, 0f)
                        1    -> Triple(x, chroma, 0f)
                        2    -> Triple(0f, chroma, x)
                        3    -> Triple(0f, x, chroma)
                        4    -> Triple(x, 0f, chroma)
                        else -> Triple(chroma, 0f, x)
                    }
                    val m = brightness - chroma
                    colour[0] = Color.rgb(
                        ((r + m) * 255f).roundToInt(),
                        ((g + m) * 255f).roundToInt(),
                        ((b + m) * 255f).roundToInt(),
                    )
                    setColourHex(ref, text, colour)
                    showColourPreview(img, colour, view as View)
                }
            }
        }
    }
}
