package com.elvavex.aodled.config

/**
 * A ring/ripple/radar placement: centre `(cx, cy)` and radius `radius`.
 */
data class RingPlacement(val cx: Float, val cy: Float, val radius: Float)
