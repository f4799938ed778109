package com.elvavex.aodled.service

import android.os.SystemClock
import android.view.Display
import com.elvavex.aodled.config.Animation
import com.elvavex.aodled.config.ColourMode
import com.elvavex.aodled.config.Offset
import com.elvavex.aodled.render.SwirlKt.effectiveAnimation

/**
 * Drives the overlay light: the burn-in offset shift, frame scheduling and teardown.
 * `scheduler` supplies the handler that the runnables are posted on.
 */
class OverlayController(
    val host: ServiceHost,
    val scheduler: ServiceHost,
    val nextOffset: () -> Offset,
) {
    // Time source for when the burn-in shift was armed.
    private val now: () -> Long = { SystemClock.uptimeMillis() }

    /**
     * Offset passed to service.state on each paint; starts at (0, 0) and is replaced only by
     * burnIn through nextOffset.
     */
    var offset: Offset = Offset(0, 0)

    /**
     * True while burnIn is posted, so refresh arms the shift once instead of restarting its delay
     * on every frame.
     */
    var shiftArmed = false
    var exactNext = false
    var armedAt = 0L
    /**
     * refresh paints nothing unless this is true; hide clears it after tearing the overlay down.
     */
    var covered = false

    /** Cancels the pending shift and frame, then removes the overlay view if one is shown. */
    val hide: Runnable = Runnable {
        // shiftArmed is cleared together with the removal so a later refresh arms a new shift.
        scheduler.service.handler.removeCallbacks(burnIn)
        shiftArmed = false
        scheduler.service.handler.removeCallbacks(frame)
        if (covered) {
            val service = host.service
            // Released only when held, since releasing an unheld wake lock throws.
            val wakeLock = service.wake.paint
            if (wakeLock.isHeld) wakeLock.release()
            val view = service.view
            if (view != null) {
                service.wm.removeView(view)
            }
            service.view = null
        }
        covered = false
    }

    /** Moves the light to the next offset, then redraws. */
    val burnIn: Runnable = Runnable {
        // Clears its own arming first, so the refresh below posts the next shift a full 180
        // seconds from now.
        scheduler.service.handler.removeCallbacks(burnIn)
        shiftArmed = false
        offset = nextOffset()
        refresh()
    }

    /**
     * refresh posts this again with no delay while the light is animated, so frames repeat on the
     * handler until the light turns off.
     */
    val frame: Runnable = Runnable { refresh() }

    /** Paints the current state and schedules the next frame and burn-in shift. */
    fun refresh() {
        if (!covered) return
        val offset = this.offset
        val service = host.service
        val view = service.view
        var light: Light
        // With no view the light is OFF, which cancels both the frame and the shift below.
        if (view == null) {
            light = Light.OFF
        } else if (service.lastDisplayState != Display.STATE_OFF) {
            val tracker = AppState.tracker
            val alarm = tracker.current(service.cfg.lightOff)
            // Colour is null when no alert is current; in FIXED mode the configured colour
            // replaces the alert's own.
            val colour: Int? = if (alarm != null) {
                val cfg = service.cfg
                if (cfg.colourMode == ColourMode.FIXED) cfg.fixedColour else alarm.colour
            } else {
                null
            }

            // Latest alert among the entries that are still lit.
            val clock = tracker.lit(service.cfg.lightOff).maxOfOrNull { it.alertAt }
            // A change in the latest lit alert time, including to or from null, restarts the pulse
            // clock.
            if (clock != service.lastAlert) {
                service.lastAlert = clock
                service.pulseStart = SystemClock.uptimeMillis()
            }
            val state = service.state(offset, colour)
            // Both locks are taken with a 250 ms timeout on each paint, so they lapse soon after
            // painting stops.
            val wake = service.wake
            wake.paint.acquire(250L)
            wake.extra?.acquire(250L)

            view.setState(state)
            val cfg = service.cfg
            val animations = effectiveAnimation(cfg.style, cfg.animation) != Animation.OFF
            val hasBattery = state.battery != null
            val charge = service.charge
            // A battery icon that is not full animates even with no alert; with no alert, a
            // battery state alone keeps the light still.
            light = if (service.cfg.batteryIcon && charge != null && !charge.full) {
                Light.ANIMATED
            } else if (colour == null) {
                if (hasBattery) Light.STILL else Light.OFF
            } else if (animations) {
                Light.ANIMATED
            } else {
                Light.STILL
            }

            // When keepAlive holds for a still light, it is drawn as animated so frames keep
            // coming.
            val keepStill = light == Light.STILL && service.keepAlive()
            service.keepingStill = keepStill
            if (keepStill) {
                light = Light.ANIMATED
            }
        } else {
            val wakeLock = service.wake.paint
            if (wakeLock.isHeld) wakeLock.release()
            light = Light.OFF
        }

        // Drops any queued frame so at most one is pending after this call.
        scheduler.service.handler.removeCallbacks(frame)
        if (light == Light.OFF) {
            scheduler.service.handler.removeCallbacks(burnIn)
            shiftArmed = false
            scheduler.service.handler.removeCallbacks(frame)
            return
        }
        exactNext = false
        // Shift the light every 3 minutes while something is shown.
        if (!shiftArmed) {
            scheduler.service.handler.postDelayed(burnIn, 180_000L)
            shiftArmed = true
            armedAt = now()
        }
        // A zero delay runs the next frame right after the current handler message.
        if (light == Light.ANIMATED) scheduler.service.handler.postDelayed(frame, 0L)
    }
}
