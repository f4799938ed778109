/*
 * Checks that Prefs stores and restores LightConfig faithfully and repairs bad stored values. The
 * first test fills every constructor argument positionally with distinct values, saves, loads and
 * compares. It then does the same with the default config, so saving defaults must overwrite each
 * earlier value. The second test writes raw keys through Prefs' underlying preferences and checks
 * what load() makes of them.
 */
package com.elvavex.aodled

import com.elvavex.aodled.config.Animation
import com.elvavex.aodled.config.ColourMode
import com.elvavex.aodled.config.CutoutPlacement
import com.elvavex.aodled.config.DotPlacement
import com.elvavex.aodled.config.FilterMode
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.LightOff
import com.elvavex.aodled.config.Prefs
import com.elvavex.aodled.config.Pulse
import com.elvavex.aodled.config.RingPlacement
import com.elvavex.aodled.config.Style
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val prefs = Prefs(RuntimeEnvironment.getApplication())

    @Test
    fun everyFieldRoundTrips() {
        val cfg = LightConfig(false, Style.CUTOUT, Animation.PULSE, Pulse(2000, 5, 1000), ColourMode.FIXED, 0xFF123456.toInt(),
            LightOff.ON_SCREEN_ON, RingPlacement(1f, 2f, 3f), RingPlacement(4f, 5f, 6f), RingPlacement(7f, 8f, 9f),
            DotPlacement(10f, 11f, 12f), CutoutPlacement(13f, 14f, 1.5f), 6f, 1.1f, 1.2f, 1.3f, 1.4f,
            false, false, false, FilterMode.IGNORE, setOf("a", "b"), setOf("c"))
        prefs.save(cfg)
        assertEquals(cfg, prefs.load())
        prefs.save(LightConfig())
        assertEquals(LightConfig(), prefs.load())
    }

    @Test
    fun outOfRangeValuesAreClampedAndUnknownNamesFallBack() {
        // Raw values that bypass save(): a 10 ms period, 12 blinks, a negative pause, line scales
        // of 5, 0.2 and NaN, and enum names that do not exist.
        prefs.prefs.edit().putLong("pulse_period", 10).putInt("pulse_blinks", 12).putLong("pulse_pause", -5)
            .putFloat("ring_line_scale", 5f).putFloat("radar_line_scale", 0.2f).putFloat("cutout_line_scale", Float.NaN)
            .putString("style", "STAR").putString("animation", "SPIN").putString("filter_mode", "SOME").commit()
        val cfg = prefs.load()
        // The period is raised to 1000 ms, blinks are capped at 10, and the pause is raised to 0.
        assertEquals(Pulse(1000, 10, 0), cfg.pulse)
        // Ring scale 5 is capped to 3, radar 0.2 is raised to 0.5, and NaN falls back to 1.
        assertEquals(listOf(3f, 0.5f, 1f), listOf(cfg.ringLineScale, cfg.radarLineScale, cfg.cutoutLineScale))
        // Unknown names fall back to RING, MOTION and ALL.
        assertEquals(Triple(Style.RING, Animation.MOTION, FilterMode.ALL), Triple(cfg.style, cfg.animation, cfg.filterMode))
    }
}
