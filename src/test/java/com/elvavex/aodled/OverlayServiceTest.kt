/*
 * Runs OverlayService together with LightListenerService, so notifications posted to the listener
 * reach the overlay through the shared AppState. start() prepares each run in order: it resets the
 * tracker, saves a still config, creates the overlay, calls its onServiceConnected by reflection,
 * and then sets up the listener. Display state is switched through the shadow of the default
 * display. The window manager's shadow shows which views the overlay has added. The tests check
 * the window type, the colours drawn, behaviour while the display is off, a fixed colour, removal,
 * and both light-off modes.
 */
package com.elvavex.aodled

import android.graphics.Color
import android.hardware.display.DisplayManager
import android.os.Looper
import android.view.Display
import android.view.WindowManager
import com.elvavex.aodled.config.Animation
import com.elvavex.aodled.config.ColourMode
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.LightOff
import com.elvavex.aodled.config.Prefs
import com.elvavex.aodled.service.AppState
import com.elvavex.aodled.service.LightListenerService
import com.elvavex.aodled.service.OverlayService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The overlay as the system runs it: fed by the listener, following the display and the light-off mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlayServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<OverlayService>
    /**
     * Read from the controller each time, so it always refers to the overlay most recently
     * started.
     */
    private val overlay get() = service.get()
    private lateinit var listener: LightListenerService

    /** A still light, so that no frames are re-posted and the looper idles. */
    private fun still(cfg: LightConfig) = cfg.copy(animation = Animation.OFF, batteryIcon = false)

    /** Services stay subscribed to AppState until destroyed, so each test's end destroys its overlay. */
    @After
    fun stop() {
        service.destroy()
    }

    private fun start(cfg: LightConfig) {
        // A test that starts more than once, like the light-off loop, destroys the previous
        // overlay first.
        if (::service.isInitialized) stop()
        AppState.tracker.entries.clear()
        // Resets the stored screen-on time to the smallest Long, so a value from an earlier run
        // does not carry over.
        AppState.tracker.screenOnAt = Long.MIN_VALUE
        Prefs(app).save(still(cfg))
        service = Robolectric.buildService(OverlayService::class.java).create()
        // Invoked by reflection, since the test drives the callback itself. It is called before
        // the listener is set up.
        ReflectionHelpers.callInstanceMethod<Unit>(overlay, "onServiceConnected")
        listener = Robolectric.setupService(LightListenerService::class.java)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The views the overlay has added through its window manager, as the shadow records them.
     */
    private fun views() = (Shadow.extract(overlay.wm) as ShadowWindowManagerImpl).views

    private fun display(state: Int) {
        shadowOf(app.getSystemService(DisplayManager::class.java).getDisplay(Display.DEFAULT_DISPLAY)).setState(state)
        idle()
    }

    /**
     * Lays out the only overlay view at the screen's pixel size and draws it. single() throws if
     * there are no views or several.
     */
    private fun pixels(): IntArray {
        val view = views().single()
        val metrics = app.resources.displayMetrics
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        return drawn(view).pixels()
    }

    @Test
    fun lightShowsInTheAlertsOrFixedColourFollowsTheDisplayAndHidesOnRemoval() {
        start(LightConfig())
        val red = sbn("a", 1, colour = Color.RED, postTime = 1_000)
        listener.onNotificationPosted(red, ranks())
        idle()
        // The overlay must be an accessibility overlay window.
        val type = (views().single().layoutParams as WindowManager.LayoutParams).type
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, type)
        assertTrue(pixels().any { Color.red(it) > 0 && Color.green(it) == 0 })
        // While the display is off, nothing is painted and the paint lock lapses.
        display(Display.STATE_OFF)
        // Advances the looper clock by one second with the display off, before the blue
        // notification arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val blue = sbn("b", 2, colour = Color.BLUE, postTime = 2_000)
        listener.onNotificationPosted(blue, ranks())
        idle()
        assertFalse(overlay.wake.paint.isHeld)
        // Blue was posted while the display was off: the lock is not re-taken and no blue is
        // drawn.
        assertFalse(pixels().any { Color.blue(it) > 0 })
        display(Display.STATE_ON)
        assertTrue(overlay.wake.paint.isHeld)
        // Turning the display on takes the lock again and draws the newest alert, blue, without
        // red.
        assertTrue(pixels().any { Color.blue(it) > 0 && Color.red(it) == 0 })
        // Saving prefs alone is enough: after idling, the overlay redraws in the fixed green.
        Prefs(app).save(still(LightConfig(colourMode = ColourMode.FIXED, fixedColour = Color.GREEN)))
        idle()
        val fixed = pixels()
        assertTrue(fixed.any { Color.green(it) > 0 })
        assertFalse(fixed.any { Color.red(it) > 0 || Color.blue(it) > 0 })
        for (n in listOf(red, blue)) listener.onNotificationRemoved(n, ranks())
        idle()
        assertTrue(views().isEmpty())
        // With every alert removed, the window is taken down and the overlay drops its view.
        assertNull(overlay.view)
    }

    @Test
    fun onScreenOnDropsAlertsFromBeforeTheScreenTurnedOnAndOnDismissKeepsThem() {
        // Each LightOff mode gets a freshly started overlay and a cleared tracker.
        for (mode in LightOff.values()) {
            start(LightConfig(lightOff = mode))
            display(Display.STATE_OFF)
            // Posted a minute before now, while the display is off.
            listener.onNotificationPosted(sbn("a", 1, postTime = System.currentTimeMillis() - 60_000), ranks())
            display(Display.STATE_ON)
            // Only ON_SCREEN_ON drops the older alert when the display turns on. Every other mode
            // keeps it and its window.
            val dropped = mode == LightOff.ON_SCREEN_ON
            assertEquals(dropped, AppState.tracker.current(mode) == null)
            assertEquals(dropped, views().isEmpty())
            // Posted one second in the future, after the screen turned on, so it lights in every
            // mode, in a single window.
            val newer = sbn("b", 2, postTime = System.currentTimeMillis() + 1_000)
            listener.onNotificationPosted(newer, ranks())
            idle()
            assertEquals(newer.key, AppState.tracker.current(mode)?.key)
            assertEquals(1, views().size)
        }
    }
}
