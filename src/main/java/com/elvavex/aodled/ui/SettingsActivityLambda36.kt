/*
 * Holds an activity, a one-argument function and a map, and declares no behaviour.
 */
package com.elvavex.aodled.ui

internal class SettingsActivityLambda36(val activity: SettingsActivity, val function: Function1<*, *>, val map: Map<*, *>) {
}
