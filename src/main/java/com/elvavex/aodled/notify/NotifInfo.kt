package com.elvavex.aodled.notify

/** A pending notification and the colour it lights in. */
data class NotifInfo(val key: String, val postTime: Long, val whenMillis: Long, val colour: Int)
