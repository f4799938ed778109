/*
 * Persists LightConfig in a private SharedPreferences file, one key per field, and rebuilds it on
 * read. save writes every field through one editor, deleting the keys of absent placements and
 * empty sets. load reads each key back with a default, so a fresh or partly written store still
 * yields a full config. Enums are stored by constant name, and numeric limits are applied only in
 * load, so out-of-range values can sit in the store until read. Both methods must agree on key
 * names and value types, since SharedPreferences throws when a key is read as a different type
 * than it was written.
 */
package com.elvavex.aodled.config

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.service.notification.StatusBarNotification

/** SharedPreferences-backed persistence for [LightConfig]. */
class Prefs(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences("aodled", Context.MODE_PRIVATE)
    private val packageManager = context.packageManager

    /** Registered change listeners by callback, held here since SharedPreferences keeps them weakly. */
    val listeners = HashMap<() -> Unit, SharedPreferences.OnSharedPreferenceChangeListener>()

    /** The posting app's icon for its user, or null. */
    fun loadIcon(sbn: StatusBarNotification): Drawable? = try {
        packageManager.getUserBadgedIcon(packageManager.getApplicationIcon(sbn.packageName), sbn.user)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** Line scale stored as a multiplier, clamped to 0.5..3; a NaN value falls back to
     *  [default]. */
    private fun lineScale(key: String, default: Float): Float {
        // Example: a stored 5.0 reads as 3.0 and 0.2 reads as 0.5. A NaN would pass coerceIn
        // unchanged, because both of its comparisons are false, so the NaN check has to come
        // before it.
        val raw: Float = prefs.getFloat(key, default)
        if (raw.isNaN()) return default // corrupt store -> keep the default
        return raw.coerceIn(0.5f, 3.0f)
    }

    /** Single place that maps persisted values to domain objects (and clamps) on read. */
    fun load(): LightConfig {
        // An absent key, or a name that matches no current constant, falls back to RING; the other
        // enum reads below work the same way with their own defaults.
        val style = prefs.getString("style", null)
            ?.let { s -> Style.values().firstOrNull { it.name == s } } ?: Style.RING
        val animation = prefs.getString("animation", null)
            ?.let { a -> Animation.values().firstOrNull { it.name == a } } ?: Animation.MOTION

        // Clamp the stored pulse values to valid ranges.
        var period = prefs.getLong("pulse_period", 4_000L)
        // Only a lower bound applies here: the first PULSE_PERIODS entry is the floor, and any
        // longer period passes through unchanged.
        val minPeriod = PULSE_PERIODS.first()
        if (period < minPeriod) period = minPeriod
        // Example: a stored 0 blinks reads as 1 and 12 reads as 10; a negative pause reads as 0.
        val blinks = prefs.getInt("pulse_blinks", 3).coerceIn(1, 10)
        val pause = prefs.getLong("pulse_pause", 0L).coerceAtLeast(0L)
        val pulse = Pulse(periodMs = period, blinks = blinks, pauseMs = pause)

        val colour = prefs.getString("colour_mode", null)
            ?.let { c -> ColourMode.values().firstOrNull { it.name == c } } ?: ColourMode.APP
        val fixedColour = prefs.getInt("fixed_colour", Color.WHITE)
        val off = prefs.getString("light_off", null)
            ?.let { o -> LightOff.values().firstOrNull { it.name == o } } ?: LightOff.ON_DISMISS
        // Presence is tested on the centre-x key alone. If that key exists but a sibling is
        // missing, the sibling reads as its default: 0, or 10 for dot size and 1 for cutout scale.
        val ring = if (prefs.contains("ring_cx")) {
            RingPlacement(prefs.getFloat("ring_cx", 0f), prefs.getFloat("ring_cy", 0f), prefs.getFloat("ring_r", 0f))
        } else null
        val ripple = if (prefs.contains("ripple_cx")) {
            RingPlacement(prefs.getFloat("ripple_cx", 0f), prefs.getFloat("ripple_cy", 0f), prefs.getFloat("ripple_r", 0f))
        } else null
        val radar = if (prefs.contains("radar_cx")) {
            RingPlacement(prefs.getFloat("radar_cx", 0f), prefs.getFloat("radar_cy", 0f), prefs.getFloat("radar_r", 0f))
        } else null
        val dot = if (prefs.contains("dot_x")) {
            DotPlacement(prefs.getFloat("dot_x", 0f), prefs.getFloat("dot_y", 0f), prefs.getFloat("dot_size", 10f))
        } else null
        val cutout = if (prefs.contains("cutout_cx")) {
            CutoutPlacement(prefs.getFloat("cutout_cx", 0f), prefs.getFloat("cutout_cy", 0f), prefs.getFloat("cutout_scale", 1f))
        } else null
        return LightConfig(
            enabled = prefs.getBoolean("enabled", true),
            style = style,
            animation = animation,
            pulse = pulse,
            colourMode = colour,
            fixedColour = fixedColour,
            lightOff = off,
            ring = ring,
            ripple = ripple,
            radar = radar,
            dot = dot,
            cutout = cutout,
            edgeThickness = prefs.getFloat("edge_thickness", 2f),
            ringLineScale = lineScale("ring_line_scale", 1f),
            rippleLineScale = lineScale("ripple_line_scale", 1f),
            radarLineScale = lineScale("radar_line_scale", 1f),
            cutoutLineScale = lineScale("cutout_line_scale", 1f),
            respectDnd = prefs.getBoolean("respect_dnd", true),
            batteryIcon = prefs.getBoolean("battery_icon", true),
            includeOtherProfiles = prefs.getBoolean("include_other_profiles", true),
            filterMode = prefs.getString("filter_mode", null)
                ?.let { f -> FilterMode.values().firstOrNull { it.name == f } } ?: FilterMode.ALL,
            allowList = prefs.getStringSet("allow_list", null)?.toSet() ?: emptySet(),
            // A defensive toSet() copy: never hand out the live SharedPreferences set
            // (mutating it can corrupt the store).
            ignoreList = prefs.getStringSet("ignore_list", null)?.toSet() ?: emptySet(),
        )
    }

    /**
     * Values are written exactly as given, with no clamping; load applies the limits when it reads
     * them back.
     */
    fun save(c: LightConfig) {
        // All puts and removes go into this one editor, so apply publishes them together instead
        // of one key at a time.
        val e = prefs.edit()
        e.putBoolean("enabled", c.enabled)
        e.putString("style", c.style.name)
        e.putString("animation", c.animation.name)
        e.putLong("pulse_period", c.pulse.periodMs)
        e.putInt("pulse_blinks", c.pulse.blinks)
        e.putLong("pulse_pause", c.pulse.pauseMs)
        e.putString("colour_mode", c.colourMode.name)
        e.putInt("fixed_colour", c.fixedColour)
        e.putString("light_off", c.lightOff.name)
        // Null-aware: remove the keys when a placement is cleared, so no stale values remain.
        c.ring?.let { e.putFloat("ring_cx", it.cx); e.putFloat("ring_cy", it.cy); e.putFloat("ring_r", it.radius) }
            ?: run { e.remove("ring_cx"); e.remove("ring_cy"); e.remove("ring_r") }
        // Each placement writes or removes all three of its keys together, which keeps load's
        // single-key presence test consistent.
        c.ripple?.let { e.putFloat("ripple_cx", it.cx); e.putFloat("ripple_cy", it.cy); e.putFloat("ripple_r", it.radius) }
            ?: run { e.remove("ripple_cx"); e.remove("ripple_cy"); e.remove("ripple_r") }
        c.radar?.let { e.putFloat("radar_cx", it.cx); e.putFloat("radar_cy", it.cy); e.putFloat("radar_r", it.radius) }
            ?: run { e.remove("radar_cx"); e.remove("radar_cy"); e.remove("radar_r") }
        c.dot?.let { e.putFloat("dot_x", it.x); e.putFloat("dot_y", it.y); e.putFloat("dot_size", it.size) }
            ?: run { e.remove("dot_x"); e.remove("dot_y"); e.remove("dot_size") }
        c.cutout?.let { e.putFloat("cutout_cx", it.cx); e.putFloat("cutout_cy", it.cy); e.putFloat("cutout_scale", it.scale) }
            ?: run { e.remove("cutout_cx"); e.remove("cutout_cy"); e.remove("cutout_scale") }
        e.putFloat("edge_thickness", c.edgeThickness)
        e.putFloat("ring_line_scale", c.ringLineScale)
        e.putFloat("ripple_line_scale", c.rippleLineScale)
        e.putFloat("radar_line_scale", c.radarLineScale)
        e.putFloat("cutout_line_scale", c.cutoutLineScale)
        e.putBoolean("respect_dnd", c.respectDnd)
        e.putBoolean("battery_icon", c.batteryIcon)
        e.putBoolean("include_other_profiles", c.includeOtherProfiles)
        e.putString("filter_mode", c.filterMode.name)
        // Empty sets are not stored; their keys are cleared instead.
        if (c.allowList.isNotEmpty()) e.putStringSet("allow_list", c.allowList) else e.remove("allow_list")
        if (c.ignoreList.isNotEmpty()) e.putStringSet("ignore_list", c.ignoreList) else e.remove("ignore_list")
        // apply updates the in-memory store immediately and writes to disk in the background,
        // without returning a success result.
        e.apply()
    }
}
