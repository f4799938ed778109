package com.elvavex.aodled.config

/**
 * A dot placement: position [x]/[y] and its [size].
 */
data class DotPlacement(val x: Float, val y: Float, val size: Float)
