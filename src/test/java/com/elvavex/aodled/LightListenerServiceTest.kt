/*
 * Feeds synthetic notifications and rankings, built by sbn(), rank() and ranks(), straight into
 * LightListenerService's callbacks, then inspects the process-wide AppState.tracker. setUp clears
 * the tracker before each test, because it outlives the service and would otherwise carry entries
 * from earlier tests. The tests cover which colour lights and in what order, which notifications
 * are filtered out, allow and ignore lists combined with Do Not Disturb, re-filtering the live set
 * through AppState.rebuild, and recording seen packages by profile.
 */
package com.elvavex.aodled

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.UserHandle
import com.elvavex.aodled.config.FilterMode
import com.elvavex.aodled.config.LightConfig
import com.elvavex.aodled.config.LightOff
import com.elvavex.aodled.config.Prefs
import com.elvavex.aodled.service.AppState
import com.elvavex.aodled.service.LightListenerService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LightListenerServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: LightListenerService

    @Before
    fun setUp() {
        AppState.tracker.entries.clear()
        service = Robolectric.setupService(LightListenerService::class.java)
    }

    /**
     * The keys of the notifications the tracker currently holds, in the entry map's order.
     */
    private fun lit() = AppState.tracker.entries.keys.toList()

    @Test
    fun notificationsLightInTheirAppsColoursUntilRemoved() {
        // The green notification sets no colour of its own. The expected green can therefore only
        // come from this solid green app icon.
        shadowOf(app.packageManager).setApplicationIcon("com.example.green", ColorDrawable(Color.GREEN))
        val red = sbn("com.example.red", 1, colour = Color.RED, postTime = 1_000)
        val green = sbn("com.example.green", 2, postTime = 2_000)
        service.onNotificationPosted(red, ranks())
        service.onNotificationPosted(green, ranks())
        // shown() lists entries newest first: green, posted at 2000, comes before red, posted at
        // 1000. The current light is the newest one.
        assertEquals(listOf(green.key to Color.GREEN, red.key to Color.RED), AppState.tracker.shown())
        assertEquals(Color.GREEN, AppState.tracker.current(LightOff.ON_DISMISS)?.colour)
        // Once green is removed, the light falls back to the remaining red entry.
        service.onNotificationRemoved(green, ranks())
        assertEquals(Color.RED, AppState.tracker.current(LightOff.ON_DISMISS)?.colour)
    }

    @Test
    fun ongoingQuietSuspendedAndOwnNotificationsOffTheTestChannelDoNotLight() {
        val ongoing = sbn("a", 1, flags = Notification.FLAG_ONGOING_EVENT)
        val quiet = sbn("b", 2)
        val suspended = sbn("c", 3)
        val own = sbn(app.packageName, 4)
        val test = sbn(app.packageName, 5, channel = "test")
        // Only quiet and suspended get rankings here. Quiet has low importance, and suspended is
        // marked hidden. The other three have no ranking in the map.
        val map = ranks(rank(quiet.key, importance = NotificationManager.IMPORTANCE_LOW), rank(suspended.key, suspended = true))
        for (n in listOf(ongoing, quiet, suspended, own, test)) service.onNotificationPosted(n, map)
        // Of the five, only the app's own notification on the "test" channel lights. Ongoing, low
        // importance, hidden and own-package-on-another-channel are all dropped.
        assertEquals(listOf(test.key), lit())
    }

    @Test
    fun allowAndIgnoreListsAndDoNotDisturbFilterApps() {
        val prefs = Prefs(app)
        val a = sbn("a", 1)
        val b = sbn("b", 2)
        // Only b's ranking says it fails the interruption filter. a has no ranking in the map.
        val map = ranks(rank(b.key, matchesDnd = false))
        prefs.save(LightConfig(filterMode = FilterMode.ALLOW, allowList = setOf("a", "b")))
        listOf(a, b).forEach { service.onNotificationPosted(it, map) }
        // b is on the allow list but is still dropped by the Do Not Disturb check, which this
        // config does not turn off.
        assertEquals(listOf(a.key), lit())
        prefs.save(LightConfig(filterMode = FilterMode.IGNORE, ignoreList = setOf("a"), respectDnd = false))
        listOf(a, b).forEach { service.onNotificationPosted(it, map) }
        // With respectDnd off, b now passes. a, lit in the first round, is gone from the tracker
        // after being posted again while on the ignore list.
        assertEquals(listOf(b.key), lit())
    }

    @Test
    fun aSettingsChangeRefiltersTheLiveNotificationsThroughTheRebuildSlot() {
        val a = sbn("a", 1)
        val b = sbn("b", 2)
        // Registers both notifications as active on the shadow, so onListenerConnected can read
        // them in.
        listOf(a, b).forEach { shadowOf(service).addActiveNotification(it) }
        service.onListenerConnected()
        assertEquals(setOf(a.key, b.key), lit().toSet())
        Prefs(app).save(LightConfig(filterMode = FilterMode.IGNORE, ignoreList = setOf("a")))
        // The rebuild slot is set while the listener is connected. Invoking it re-applies the
        // newly saved ignore list to the live notifications, dropping a.
        AppState.rebuild!!.invoke()
        assertEquals(listOf(b.key), lit())
        service.onListenerDisconnected()
    }

    @Test
    fun seenAppsAreRecordedByProfile() {
        // User 10 differs from the test process's own user handle, so notifications from it are
        // recorded under "other".
        val work = UserHandle.of(10)
        service.onNotificationPosted(sbn("a", 1), ranks())
        service.onNotificationPosted(sbn("b", 2, user = work), ranks())
        Prefs(app).save(LightConfig(includeOtherProfiles = false))
        service.onNotificationPosted(sbn("c", 3, user = work), ranks())
        val seen = app.getSharedPreferences("seen_apps", Context.MODE_PRIVATE)
        assertEquals(setOf("a"), seen.getStringSet("own", null))
        // c is not recorded once includeOtherProfiles is false, so "other" holds only b.
        assertEquals(setOf("b"), seen.getStringSet("other", null))
    }
}
