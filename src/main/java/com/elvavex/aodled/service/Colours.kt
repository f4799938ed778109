package com.elvavex.aodled.service

import android.graphics.Color

/** This colour made opaque, or null when it is too dark or transparent to show on black. */
fun Int.ensureVisible(): Int? {
    if (Color.alpha(this) < 128) return null
    val r = Color.red(this); val g = Color.green(this); val b = Color.blue(this)
    return if (maxOf(r, g, b) < 48) null else Color.rgb(r, g, b)
}

/** Hue in degrees 0..360 of r, g, b with their maximum [mx] and minimum [mn]. */
fun hue(r: Int, g: Int, b: Int, mx: Int, mn: Int): Float {
    val d = (mx - mn).toFloat()
    if (d == 0f) return 0f
    val h = when (mx) {
        r -> 60f * ((g - b) / d)
        g -> 60f * ((b - r) / d + 2f)
        else -> 60f * ((r - g) / d + 4f)
    }
    return if (h < 0f) h + 360f else h
}

/** Opaque colour from its components. */
fun rgb(r: Int, g: Int, b: Int): Int = Color.rgb(r, g, b)
