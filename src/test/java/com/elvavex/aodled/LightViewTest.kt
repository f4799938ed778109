/*
 * Renders LightView with native graphics into a 200 x 200 bitmap and compares pixels across
 * states. state() builds a LightState centred at (100, 100) with a red colour and a 4000 ms
 * single-blink pulse. Its start times are pushed ago ms into the past. It can also carry a battery
 * icon and a charge. The tests check three things: each style draws its own red shape, pulse fades
 * and cutout motion changes frames, and the battery icon animates only while charging.
 */
package com.elvavex.aodled

import android.graphics.Color
import android.graphics.Path
import android.os.SystemClock
import com.elvavex.aodled.config.Animation
import com.elvavex.aodled.config.BatteryIcon
import com.elvavex.aodled.config.Charge
import com.elvavex.aodled.config.CutoutPlacement
import com.elvavex.aodled.config.DotPlacement
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.Offset
import com.elvavex.aodled.config.Pulse
import com.elvavex.aodled.config.RingPlacement
import com.elvavex.aodled.config.Style
import com.elvavex.aodled.render.LightState
import com.elvavex.aodled.render.LightView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LightViewTest {
    /**
     * Laid out once, so drawn() has a size. Every state in this class is drawn into this same
     * view.
     */
    private val view = LightView(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 200, 200) }
    /**
     * A 10 px circle at the centre, passed to each state as the cutout path.
     */
    private val hole = Path().apply { addCircle(100f, 100f, 10f, Path.Direction.CW) }

    /**
     * With a charge, the Color.RED argument becomes null, and a battery icon at the centre is
     * passed along with the charge. The last argument is true only for a charge that is not full.
     * Both time arguments are now minus ago.
     */
    private fun state(style: Style, animation: Animation, ago: Long = 0, charge: Charge? = null) = LightState(
        LightConfig(style = style, animation = animation, pulse = Pulse(4000, 1, 0)), RingPlacement(100f, 100f, 40f),
        DotPlacement(100f, 100f, 20f), if (charge == null) Color.RED else null, Offset(0, 0), 0f, false,
        CutoutPlacement(100f, 100f, 1f), hole, Pulse(4000, 1, 0), SystemClock.uptimeMillis() - ago,
        charge?.let { BatteryIcon(100f, 100f, 40f) }, charge, SystemClock.uptimeMillis() - ago, charge?.full == false)

    /**
     * Replaces the view's state and returns the freshly drawn frame's pixels.
     */
    private fun draw(s: LightState): IntArray {
        view.setState(s)
        return drawn(view).pixels()
    }

    @Test
    fun stylesDrawTheirOwnShapesInTheColour() {
        // One frame per style with animation off.
        val frames = Style.values().map { draw(state(it, Animation.OFF)) }
        frames.forEach { f -> assertTrue(f.any { Color.red(it) > 0 && Color.green(it) == 0 }) }
        // The set of frames is as large as the list, so no two styles produce identical pixels.
        assertEquals(frames.size, frames.map { it.toList() }.toSet().size)
    }

    @Test
    fun pulseFadesOutWithinEachBlinkAndCutoutMoves() {
        // Samples 18 frames, from 0 to 1700 ms in 100 ms steps, keeping the strongest alpha of
        // each.
        val alphas = (0L..1700L step 100).map { t -> draw(state(Style.DOT, Animation.PULSE, t)).maxOf { Color.alpha(it) } }
        // By 1700 ms the dot is fully transparent.
        assertEquals(0, alphas.last())
        // The fade is gradual: neighbouring samples differ by less than 100 in alpha.
        assertTrue(alphas.zipWithNext().all { (a, b) -> kotlin.math.abs(a - b) < 100 })
        // Under motion, cutout frames 500 ms apart must differ.
        assertFalse(draw(state(Style.CUTOUT, Animation.MOTION, 0)).contentEquals(draw(state(Style.CUTOUT, Animation.MOTION, 500))))
    }

    @Test
    fun chargingBatteryIconChangesAndFullOneStaysStill() {
        val charging = Charge(0.5f, true, false)
        // While charging, frames 500 ms apart differ. A full, unplugged battery draws the same
        // frame at both times.
        assertFalse(draw(state(Style.RING, Animation.OFF, 0, charging)).contentEquals(draw(state(Style.RING, Animation.OFF, 500, charging))))
        val full = Charge(1f, false, true)
        assertTrue(draw(state(Style.RING, Animation.OFF, 0, full)).contentEquals(draw(state(Style.RING, Animation.OFF, 500, full))))
    }
}
