package com.elvavex.aodled.notify

import com.elvavex.aodled.config.LightOff

/** The pending notifications by key, with the time each alerted. */
class PendingTracker {
    data class Entry(val info: NotifInfo, val alertAt: Long)

    val entries: MutableMap<String, Entry> = LinkedHashMap()

    /** When the screen was last turned on; under ON_SCREEN_ON older alerts no longer light. */
    var screenOnAt: Long = Long.MIN_VALUE

    /** What is shown: each key with its colour, newest first. */
    fun shown(): List<Pair<String, Int>> =
        entries.values.sortedByDescending { it.alertAt }.map { it.info.key to it.info.colour }

    /** The entries still lit under [lightOff]. */
    fun lit(lightOff: LightOff): List<Entry> = when (lightOff) {
        LightOff.ON_DISMISS -> entries.values.toList()
        LightOff.ON_SCREEN_ON -> entries.values.filter { it.alertAt > screenOnAt }
    }

    /** The newest lit notification, whose colour the light shows. */
    fun current(lightOff: LightOff): NotifInfo? = lit(lightOff).maxByOrNull { it.alertAt }?.info
}
