package com.elvavex.aodled.config

/**
 * A cutout placement: an aperture centre `(cx, cy)` plus the image [scale].
 */
data class CutoutPlacement(val cx: Float, val cy: Float, val scale: Float)
