package com.elvavex.aodled.service

import android.os.PowerManager

/** What OverlayController drives: the overlay service. */
interface ServiceHost {
    val service: OverlayService
}

/** The overlay service's wake locks: one for painting, and an optional second one. */
class Wake(val paint: PowerManager.WakeLock, val extra: PowerManager.WakeLock?)
