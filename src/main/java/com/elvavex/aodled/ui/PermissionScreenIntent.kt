/*
 * Builds the intent for one of two system screens, chosen by kind.
 */
package com.elvavex.aodled.ui

import android.content.ComponentName
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import androidx.core.net.toUri
import com.elvavex.aodled.service.LightListenerService

internal class PermissionScreenIntent(val activity: SettingsActivity, val kind: Int) : () -> Any {
    override fun invoke(): Intent {
        // Kind 0 opens the notification-listener detail page for LightListenerService, naming the
        // service by its flattened component name.
        if (kind == 0) {
            return Intent(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS).putExtra(
                Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME,
                ComponentName(activity, LightListenerService::class.java).flattenToString(),
            )
        }
        val ignoring = activity.getSystemService(PowerManager::class.java).isIgnoringBatteryOptimizations(activity.packageName)
        // If battery optimisation is already ignored, the app's details page opens instead of the
        // request dialog. Both intents carry a package: URI for this app.
        val flag = if (ignoring)
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        else
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        return Intent(flag, "package:${activity.packageName}".toUri())
    }
}
