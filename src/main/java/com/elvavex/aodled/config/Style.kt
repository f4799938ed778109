package com.elvavex.aodled.config

/** How the light is drawn; StyleIcon and StyleMenuKt follow this order. */
enum class Style { RING, RIPPLE, RADAR, DOT, EDGES, CUTOUT }

/** Whether the light stands still, moves or pulses. */
enum class Animation { OFF, MOTION, PULSE }

/** Where the light takes its colour from. */
enum class ColourMode { APP, FIXED }

/** When a notification stops lighting: when it is dismissed, or once the screen was turned on. */
enum class LightOff { ON_DISMISS, ON_SCREEN_ON }

/** Which apps light: all, only the allow list, or all but the ignore list. */
enum class FilterMode { ALL, ALLOW, IGNORE }

/** Burn-in shift of the light, in pixels. */
data class Offset(val x: Int, val y: Int)

/** Battery state: charge level 0..1, whether it charges, and whether it is full. */
data class Charge(val level: Float, val charging: Boolean, val full: Boolean)

/** Battery icon drawn beside the light: its centre and size in pixels. */
data class BatteryIcon(val x: Float, val y: Float, val size: Float)

/** Rectangle bounds. */
data class Box(@JvmField val left: Float, @JvmField val top: Float, @JvmField val right: Float, @JvmField val bottom: Float)

/** A pulse: [blinks] flashes every [periodMs], then a [pauseMs] rest. */
data class Pulse @JvmOverloads constructor(
    @JvmField val periodMs: Long = 4000,
    @JvmField val blinks: Int = 3,
    @JvmField val pauseMs: Long = 0,
)

/** Slider steps of the pulse dialog. */
val PULSE_PERIODS: List<Long> = listOf(1000L, 1500L, 2000L, 3000L, 4000L, 6000L, 8000L)
val PULSE_PAUSES: List<Long> = listOf(0L, 1000L, 2000L, 5000L, 10000L, 30000L)
