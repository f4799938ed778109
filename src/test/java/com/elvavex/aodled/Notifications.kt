/*
 * Builds the StatusBarNotification, Ranking and RankingMap objects that the listener's callbacks
 * receive, so tests can post notifications without the system. sbn() lets a test choose package,
 * id, colour, channel, extra flags, user and post time. rank() sets Ranking's private fields by
 * reflection, and ranks() wraps rankings into a map.
 */
package com.elvavex.aodled

import android.app.Notification
import android.app.NotificationManager
import android.os.Process
import android.os.UserHandle
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** A notification as the system hands it to the listener. */
@Suppress("DEPRECATION")
fun sbn(pkg: String, id: Int, colour: Int = 0, channel: String = "c", flags: Int = 0,
        user: UserHandle = Process.myUserHandle(), postTime: Long = System.currentTimeMillis()): StatusBarNotification {
    // The post time is used both as the notification's when and as the StatusBarNotification's
    // post time.
    val n = Notification.Builder(RuntimeEnvironment.getApplication(), channel).setColor(colour).setWhen(postTime).build()
    // Adds the requested flags to those the builder already set, rather than replacing them.
    n.flags = n.flags or flags
    // The package doubles as the op package, and the tag is null.
    return StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, n, user, postTime)
}

/** The system's ranking of [key]. */
fun rank(key: String, importance: Int = NotificationManager.IMPORTANCE_DEFAULT, suspended: Boolean = false,
         matchesDnd: Boolean = true): Ranking = Ranking().also {
    // The field names are Ranking internals that the platform provides no public setter for.
    ReflectionHelpers.setField(it, "mKey", key)
    ReflectionHelpers.setField(it, "mImportance", importance)
    ReflectionHelpers.setField(it, "mHidden", suspended)
    ReflectionHelpers.setField(it, "mMatchesInterruptionFilter", matchesDnd)
}

/**
 * Called with no arguments, this gives a map with no rankings.
 */
fun ranks(vararg rankings: Ranking) = RankingMap(arrayOf(*rankings))
