/*
 * Renders a laid-out view into an ARGB bitmap and reads its pixels back as one row-major array, so
 * tests can compare frames.
 */
package com.elvavex.aodled

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** [view] drawn at its laid-out size. */
fun drawn(view: View): Bitmap =
    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

fun Bitmap.pixels(): IntArray = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
