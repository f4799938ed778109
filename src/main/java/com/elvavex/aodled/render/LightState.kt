/*
 * Bundles every value the renderer needs to draw the light, from configuration and placements to
 * the pulse and battery animation start times, into one immutable snapshot that can be compared as
 * a whole.
 */
package com.elvavex.aodled.render

import android.graphics.Path
import com.elvavex.aodled.config.BatteryIcon
import com.elvavex.aodled.config.Charge
import com.elvavex.aodled.config.CutoutPlacement
import com.elvavex.aodled.config.DotPlacement
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.Offset
import com.elvavex.aodled.config.Pulse
import com.elvavex.aodled.config.RingPlacement

/** Everything needed to draw the light. */
data class LightState(
    val cfg: LightConfig,
    val ring: RingPlacement?,
    val dot: DotPlacement,
    /** Colour to draw, or null when there is none. */
    val colour: Int?,
    val offset: Offset,
    val cornerRadius: Float,
    val aod: Boolean,
    val cutout: CutoutPlacement?,
    val cutoutPath: Path?,
    val pulse: Pulse,
    val pulseStart: Long,
    val battery: BatteryIcon?,
    val charge: Charge?,
    val batteryStart: Long,
    val batteryAnimates: Boolean,
) {
    /**
     * Compares all fifteen properties; cornerRadius uses Float.compareTo, so two NaN radii count
     * as equal while 0.0f and -0.0f do not, and cutoutPath relies on Path's own equals.
     */
    override fun equals(other: Any?): Boolean = this === other ||
        (other is LightState && cfg == other.cfg && ring == other.ring &&
            dot == other.dot && colour == other.colour && offset == other.offset &&
            cornerRadius.compareTo(other.cornerRadius) == 0 && aod == other.aod &&
            cutout == other.cutout && cutoutPath == other.cutoutPath &&
            pulse == other.pulse &&
            pulseStart == other.pulseStart && battery == other.battery &&
            charge == other.charge && batteryStart == other.batteryStart &&
            batteryAnimates == other.batteryAnimates)
}
