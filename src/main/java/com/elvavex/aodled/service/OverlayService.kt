/*
 * The accessibility service that shows the light: its overlay window can show over the lock and
 * always-on screens. It follows AppState, the display state and the battery, adds the renderer view
 * while something is lit and hands painting to OverlayController.
 */
package com.elvavex.aodled.service

import android.accessibilityservice.AccessibilityService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.Display
import android.view.RoundedCorner
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.elvavex.aodled.config.BatteryIcon
import com.elvavex.aodled.config.Charge
import com.elvavex.aodled.config.CutoutPlacement
import com.elvavex.aodled.config.DotPlacement
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.Offset
import com.elvavex.aodled.config.Prefs
import com.elvavex.aodled.config.PrefsChangeListener
import com.elvavex.aodled.config.RingPlacement
import com.elvavex.aodled.config.Style
import com.elvavex.aodled.render.LightState
import com.elvavex.aodled.render.LightView
import com.elvavex.aodled.render.SwirlKt.cutoutPath
import com.elvavex.aodled.render.SwirlKt.pulseFor
import com.elvavex.aodled.render.SwirlKt.screenGeometry

/** Shows the notification light in an accessibility overlay window. */
class OverlayService : AccessibilityService(), ServiceHost {
    /**
     * The controller reaches this service through ServiceHost.
     */
    override val service get() = this
    /**
     * Main-thread handler: display callbacks arrive on it, and hiding is posted to it.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Set in onCreate, before any listener is registered.
     */
    lateinit var wake: Wake
    /**
     * Stays null until show first adds the window.
     */
    var view: LightView? = null
    lateinit var wm: WindowManager
    /**
     * Replaced in onCreate with the real state. state() reads it to tell whether the always-on
     * screen is showing.
     */
    var lastDisplayState = Display.STATE_ON
    var cfg = LightConfig()
    var lastAlert: Long? = null
    /**
     * Passed to lightState as both the pulse start and the battery start, so the pulse and the
     * charging glow run from the same moment.
     */
    var pulseStart = 0L
    /**
     * Null while unplugged; set only by batteryReceiver.
     */
    var charge: Charge? = null
    var keepingStill = false
    lateinit var prefs: Prefs
    // Shifts the light by up to 3 px each way against burn-in.
    val controller = OverlayController(this, this) { Offset((-3..3).random(), (-3..3).random()) }
    /**
     * Kept as a field so onDestroy removes the same instance it added. A fresh lambda would not
     * match.
     */
    val onChanged: () -> Unit = { show() }
    /**
     * The config is reloaded before show, so the repaint uses it. This instance is also the key of
     * prefs.listeners.
     */
    val onPrefsChanged: () -> Unit = { cfg = prefs.load(); show() }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        override fun onDisplayChanged(displayId: Int) {
            if (displayId != Display.DEFAULT_DISPLAY) return
            // Every change reported while the state is ON moves screenOnAt forward. Under
            // ON_SCREEN_ON, lit() then drops alerts with alertAt at or before it. That comparison
            // needs alertAt on the same wall clock.
            lastDisplayState = getSystemService(DisplayManager::class.java).getDisplay(displayId).state
            if (lastDisplayState == Display.STATE_ON) AppState.tracker.screenOnAt = System.currentTimeMillis()
            show()
        }
    }

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            // A level of 45 on a scale of 100 gives 0.45. Any status other than charging or full
            // leaves both flags false.
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            // Only a plugged-in battery is shown.
            charge = if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0) null
            else Charge(level.toFloat() / scale, status == BatteryManager.BATTERY_STATUS_CHARGING,
                status == BatteryManager.BATTERY_STATUS_FULL)
            show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        wm = getSystemService(WindowManager::class.java)
        val power = getSystemService(PowerManager::class.java)
        // The locks are only created here, not acquired.
        wake = Wake(power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aodled:paint"),
            power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aodled:extra"))
        prefs = Prefs(this)
        cfg = prefs.load()
        val listener = PrefsChangeListener(onPrefsChanged)
        // SharedPreferences holds its listeners only weakly. The map keeps this one alive and lets
        // onDestroy find it to unregister.
        prefs.listeners[onPrefsChanged] = listener
        prefs.prefs.registerOnSharedPreferenceChangeListener(listener)
        AppState.listeners.add(onChanged)
        val displays = getSystemService(DisplayManager::class.java)
        // Read now, because the listener reports only later changes.
        lastDisplayState = displays.getDisplay(Display.DEFAULT_DISPLAY).state
        displays.registerDisplayListener(displayListener, handler)
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state as soon as it
        // is registered.
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override fun onDestroy() {
        // Every source is unregistered first so no show() follows the hide.
        AppState.listeners.remove(onChanged)
        prefs.listeners.remove(onPrefsChanged)?.let { prefs.prefs.unregisterOnSharedPreferenceChangeListener(it) }
        getSystemService(DisplayManager::class.java).unregisterDisplayListener(displayListener)
        unregisterReceiver(batteryReceiver)
        // Run directly rather than posted, since the service is ending.
        controller.hide.run()
        super.onDestroy()
    }

    /**
     * First paint once the system connects the service.
     */
    override fun onServiceConnected() = show()
    /**
     * No accessibility events are used.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}
    override fun onInterrupt() {}

    /** A still light is kept painting while the battery icon shows charging. */
    fun keepAlive() = cfg.batteryIcon && charge?.charging == true

    /** Adds the view and paints while something is lit, else hides it. */
    fun show() {
        // For example, with no pending notification and the icon on but unplugged, nothing is lit
        // and the window is hidden.
        val lit = AppState.tracker.current(cfg.lightOff) != null || (cfg.batteryIcon && charge != null)
        if (!cfg.enabled || !lit) {
            handler.post(controller.hide)
            return
        }
        // The window is added once and reused while it exists.
        if (view == null) {
            val v = LightView(this)
            // The accessibility overlay type needs this service's context. Not focusable or
            // touchable, so input passes through to the screen.
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT,
            )
            // Lets the window cover the cutout area, so its coordinates match the cutout box that
            // lightState places the light by.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            wm.addView(v, params)
            view = v
        }
        controller.covered = true
        controller.refresh()
    }

    fun state(offset: Offset, colour: Int?): LightState {
        // Both doze states count as the always-on screen.
        val aod = lastDisplayState == Display.STATE_DOZE || lastDisplayState == Display.STATE_DOZE_SUSPEND
        return lightState(this, cfg, offset, colour, aod, pulseStart, charge)
    }
}

/** The whole state to draw [cfg] on this screen, with default placements where none is set. */
fun lightState(context: ContextWrapper, cfg: LightConfig, offset: Offset, colour: Int?, aod: Boolean,
               pulseStart: Long, charge: Charge?): LightState {
    // The width, height and cutout box of the screen.
    val (width, height, cutoutBox) = screenGeometry(context)
    val density = context.resources.displayMetrics.density
    // By default the light sits around the cutout, or at the top centre of a screen without one.
    val cx = cutoutBox?.let { (it.left + it.right) / 2f } ?: (width / 2f)
    val cy = cutoutBox?.let { (it.top + it.bottom) / 2f } ?: (48f * density)
    // With a cutout box 500..580 × 20..100 at density 3, this gives centre (540, 60) and radius 40
    // + 24 = 64. Without a cutout on a 1080 px wide screen, it gives (540, 144) and radius 60.
    val radius = cutoutBox?.let { maxOf(it.right - it.left, it.bottom - it.top) / 2f + 8f * density } ?: (20f * density)
    // RIPPLE and RADAR have their own placements, and every other style uses ring. Whichever is
    // null falls back to the default.
    val ring = when (cfg.style) {
        Style.RIPPLE -> cfg.ripple
        Style.RADAR -> cfg.radar
        else -> cfg.ring
    } ?: RingPlacement(cx, cy, radius)
    val path = cutoutPath(context)
    // The top-left corner's radius is used for the whole EDGES outline, or 0 when the screen
    // reports none.
    val corner = context.getSystemService(WindowManager::class.java).maximumWindowMetrics.windowInsets
        .getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT)?.radius?.toFloat() ?: 0f
    // A cutout placement exists only with a cutout path. The battery icon is centred 64 dp above
    // the bottom and is 24 dp in size. It animates whenever plugged in and not full.
    return LightState(
        cfg = cfg,
        ring = ring,
        dot = cfg.dot ?: DotPlacement(cx, cy, 10f * density),
        colour = colour,
        offset = offset,
        cornerRadius = corner,
        aod = aod,
        cutout = if (path == null) null else cfg.cutout ?: CutoutPlacement(cx, cy, 1f),
        cutoutPath = path,
        pulse = pulseFor(cfg),
        pulseStart = pulseStart,
        battery = if (cfg.batteryIcon && charge != null) BatteryIcon(width / 2f, height - 64f * density, 24f * density) else null,
        charge = charge,
        batteryStart = pulseStart,
        batteryAnimates = charge != null && !charge.full,
    )
}
