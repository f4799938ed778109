/*
 * Listens for posted, removed and re-ranked notifications, turns each one that qualifies into a
 * NotifInfo with a colour, and keeps AppState.tracker's entries in step with the live list. Each
 * event path compares tracker.shown() before and after its change and calls AppState.changed only
 * when they differ; connecting always calls it. Settings are reloaded into cfg whenever the
 * preferences change. A colour comes from the notification's accent colour or else from a hue
 * histogram of the app icon, whose pixels are cached per user and package.
 */
package com.elvavex.aodled.service

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Process
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.Prefs
import com.elvavex.aodled.notify.NotifInfo
import com.elvavex.aodled.notify.PendingTracker

/** Mirrors active notifications and drives [AppState]. */
class LightListenerService : NotificationListenerService() {

    /**
     * Current settings, replaced wholesale by onPrefsChanged and read by toInfo for the DnD,
     * profile and filter options.
     */
    var cfg = LightConfig()
    lateinit var prefs: Prefs
    lateinit var colours: Prefs
    /**
     * Package names that have posted qualifying notifications, kept as two string sets under the
     * keys own and other.
     */
    lateinit var seen: SharedPreferences

    /**
     * Held in a val so the same lambda object is the map key when the listener is stored in
     * onCreate and removed in onDestroy.
     */
    val onPrefsChanged: () -> Unit = { cfg = prefs.load() }

    override fun onCreate() {
        super.onCreate()
        colours = Prefs(this)
        prefs = Prefs(this)
        seen = getSharedPreferences("seen_apps", Context.MODE_PRIVATE)
        cfg = prefs.load()
        // The listener is kept in prefs.listeners as well as registered, because SharedPreferences
        // holds registered listeners only weakly.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> onPrefsChanged() }
        prefs.listeners[onPrefsChanged] = listener
        prefs.prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onDestroy() {
        val listener = prefs.listeners.remove(onPrefsChanged)
        if (listener != null) prefs.prefs.unregisterOnSharedPreferenceChangeListener(listener)
        super.onDestroy()
    }

    override fun onListenerConnected() {
        // Lets code outside the service request a rebuild with the current ranking;
        // AppState.changed fires only when the shown list changed.
        AppState.rebuild = { if (rebuild(currentRanking)) AppState.changed() }
        rebuild(currentRanking)
        // Called unconditionally so a fresh connection always publishes state, even when rebuild
        // found nothing new.
        AppState.changed()
    }

    override fun onListenerDisconnected() {
        AppState.rebuild = null
        // Ask the system to bind the listener again.
        requestRebind(ComponentName(this, LightListenerService::class.java))
    }

    override fun onNotificationPosted(sbn: StatusBarNotification, ranking: RankingMap) {
        val info = toInfo(sbn, ranking)
        // A null info means the notification no longer qualifies, so an update can drop an entry
        // that an earlier post added.
        val changed = if (info != null) {
            val before = AppState.tracker.shown()
            // An update with the same timestamp keeps its alert time.
            val prior = AppState.tracker.entries[info.key]
            AppState.tracker.entries[info.key] =
                if (prior != null && prior.info.whenMillis == info.whenMillis) PendingTracker.Entry(info, prior.alertAt)
                else PendingTracker.Entry(info, info.postTime)
            // Only a difference in shown() counts, so updates that leave the shown list the same
            // raise no change.
            AppState.tracker.shown() != before
        } else {
            val before = AppState.tracker.shown()
            AppState.tracker.entries.remove(sbn.key)
            AppState.tracker.shown() != before
        }
        if (changed) AppState.changed()
    }

    override fun onNotificationRankingUpdate(ranking: RankingMap) {
        if (rebuild(ranking)) AppState.changed()
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification, ranking: RankingMap) {
        val before = AppState.tracker.shown()
        AppState.tracker.entries.remove(sbn.key)
        if (AppState.tracker.shown() != before) AppState.changed()
    }

    /** Rebuild from the live notification list. Returns true if the shown list changed. */
    fun rebuild(ranking: RankingMap?): Boolean {
        val active = try {
            activeNotifications
        } catch (e: SecurityException) {
            // The list isn't available yet.
            return false
        } ?: return false
        val infos = active.flatMap { sbn -> listOfNotNull(toInfo(sbn, ranking)) }
        val tracker = AppState.tracker
        val before = tracker.shown()
        // Copied before clear because alert times are read from the old entries; keys missing from
        // the live list are not carried over.
        val previous = HashMap(tracker.entries)
        tracker.entries.clear()
        for (info in infos) {
            // Entries whose timestamp is unchanged keep their alert time.
            val prior = previous[info.key]
            tracker.entries[info.key] =
                if (prior != null && prior.info.whenMillis == info.whenMillis) PendingTracker.Entry(info, prior.alertAt)
                else PendingTracker.Entry(info, info.postTime)
        }
        return tracker.shown() != before
    }

    fun toInfo(sbn: StatusBarNotification, ranking: RankingMap?): NotifInfo? {
        val n = sbn.notification
        val rank = Ranking()
        // getRanking fills rank and returns false for an unknown key; the defaults below then let
        // the notification pass the importance, suspension and DnD checks.
        val rated = ranking != null && ranking.getRanking(sbn.key, rank)
        val importance = if (rated) rank.importance else NotificationManager.IMPORTANCE_DEFAULT
        val suspended = rated && rank.isSuspended
        val matchesDnd = !rated || rank.matchesInterruptionFilter()
        // Ongoing, non-clearable, foreground-service and group-summary notifications are rejected,
        // as are those below default importance or suspended.
        val passesState = n.flags and (
            Notification.FLAG_ONGOING_EVENT or
                Notification.FLAG_NO_CLEAR or
                Notification.FLAG_FOREGROUND_SERVICE or
                Notification.FLAG_GROUP_SUMMARY
            ) == 0 && importance >= NotificationManager.IMPORTANCE_DEFAULT && !suspended &&
            when {
                // Own notifications count only on the test channel.
                sbn.packageName == packageName -> n.channelId == "test"
                // The own-package branch comes first, so DnD settings never affect test
                // notifications; others pass when they match the interruption filter or respectDnd
                // is off.
                matchesDnd || !cfg.respectDnd -> true
                else -> false
            }

        if (passesState) {
            if (sbn.packageName != packageName) {
                val own = sbn.user == Process.myUserHandle()
                // includeOtherProfiles only decides whether other-profile packages are recorded;
                // the allow and ignore filter below applies to every profile.
                if (own || cfg.includeOtherProfiles) {
                    // Remember every package that notifies, tagged by profile.
                    val tag = if (own) "own" else "other"
                    val known = seen.getStringSet(tag, null) ?: emptySet()
                    if (sbn.packageName !in known) {
                        // known + packageName builds a new set, since the set returned by
                        // getStringSet must not be changed in place.
                        seen.edit().putStringSet(tag, known + sbn.packageName).apply()
                    }
                }
                // Filter modes in declaration order: everything, allow list, ignore list.
                val allowed = when (cfg.filterMode.ordinal) {
                    0 -> true
                    1 -> sbn.packageName in cfg.allowList
                    2 -> sbn.packageName !in cfg.ignoreList
                    else -> throw NoWhenBranchMatchedException()
                }
                if (!allowed) return null
            }
            return NotifInfo(sbn.key, sbn.postTime, n.`when`, colourFor(sbn))
        }
        return null
    }

    // Icon pixels, keyed by user and package.
    private val palette: HashMap<String, IntArray> = hashMapOf()

    private fun colourFor(sbn: StatusBarNotification): Int {
        // The accent colour wins when visible, then the icon's dominant hue, then white.
        return sbn.notification.color.ensureVisible() ?: dominantColour(sbn) ?: Color.WHITE
    }

    /** Dominant hue of the app's icon, or null when none stands out. */
    private fun dominantColour(sbn: StatusBarNotification): Int? {
        val key = "${sbn.user.hashCode()}/${sbn.packageName}"
        var pixels = palette[key]
        if (pixels == null) {
            pixels = try {
                val drawable = colours.loadIcon(sbn)
                if (drawable != null) {
                    val size = 48
                    val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                    drawable.setBounds(0, 0, size, size)
                    drawable.draw(Canvas(bmp))
                    val out = IntArray(size * size)
                    bmp.getPixels(out, 0, size, 0, 0, size, size)
                    out
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
            // Failed loads are not stored, so an icon that could not be drawn is tried again on
            // the next notification.
            if (pixels != null) palette[key] = pixels
        }
        if (pixels == null) return null

        // Twelve 30-degree hue bins over opaque, saturated pixels.
        val bins = Array(12) { LongArray(4) } // r, g, b sums and pixel count
        var total = 0
        for (p in pixels) {
            // Pixels below half alpha are skipped; opaque but grey pixels still count toward
            // total, which sets the 5 percent threshold.
            if ((p ushr 24) < 128) continue
            total++
            val r = (p shr 16) and 0xFF; val g = (p shr 8) and 0xFF; val b = p and 0xFF
            val mx = maxOf(r, g, b); val mn = minOf(r, g, b)
            val sat = mx - mn
            if (sat < 40) continue
            // For example a hue of 215 degrees gives 7.16, so bin 7; the modulo folds a hue of 360
            // into bin 0 with the reds.
            val bin = (hue(r, g, b, mx, mn) / 30f).toInt() % 12
            bins[bin][0] += r; bins[bin][1] += g; bins[bin][2] += b; bins[bin][3]++
        }
        val best = bins.maxByOrNull { it[3] } ?: return null
        // Require the winning hue to cover a real share of the icon.
        if (best[3] == 0L || best[3] < total * 0.05) return null
        // The mean colour of the winning bin's pixels, not the bin's centre hue, is returned.
        val r = (best[0] / best[3]).toInt(); val g = (best[1] / best[3]).toInt()
        val b = (best[2] / best[3]).toInt()
        return rgb(r, g, b).ensureVisible()
    }
}
