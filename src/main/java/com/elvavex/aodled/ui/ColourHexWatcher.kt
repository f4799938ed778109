/*
 * Checks each edit of the hex field in the custom colour dialog and, only for a valid value,
 * writes it into the shared colour array and moves the sliders and preview to match.
 */
package com.elvavex.aodled.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.google.android.material.slider.Slider

/**
 * Keeps the sliders and preview in step while you type a colour by hand.
 *
 * Only an exact six-digit hex value (RRGGBB or #RRGGBB) moves anything: fewer or more digits leave
 * the sliders untouched until the string is valid. While [syncing] is set, changes made in code
 * are ignored.
 */
internal class ColourHexWatcher(
    private val syncing: BooleanArray,
    private val colour: IntArray,
    private val hue: Slider,
    private val saturation: Slider,
    private val brightness: Slider,
    private val preview: ImageView,
    private val contrastWarning: View
) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editable: Editable) {
        // Edits made in code are skipped here, so updating the sliders from the field cannot loop
        // back into the field.
        if (syncing[0]) return
        // Spaces are trimmed and at most one leading # is removed, so " #ff8000 " passes while
        // "##ff8000" is too long.
        val digits = editable.toString().trim()
            .removePrefix("#")
        // The digit check runs before toInt(16), which on its own would accept a sign such as
        // "-12345"; "ff8000" becomes 0xFF8000 with full alpha, 0xFFFF8000.
        val value = if (digits.length == 6 &&
            digits.all { it in '0'..'9' || it.lowercaseChar() in 'a'..'f' }
        ) {
            // Opaque colour from the six hex digits.
            digits.toInt(16) or 0xff000000.toInt()
        } else {
            null
        }
        // A value that does not parse leaves the colour, sliders and preview as they were.
        if (value != null) {
            colour[0] = value
            setColourSliders(colour, syncing, hue, saturation, brightness)
            showColourPreview(preview, colour, contrastWarning)
        }
    }
}
