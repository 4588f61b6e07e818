/*
 * Looks up storage and activity managers from the app context once, at construction.
 */
package app.core

import android.app.ActivityManager
import android.os.storage.StorageManager
import com.bugsnag.android.c0_2
import config.ComplianceConfig

internal class StorageInfoConfig internal constructor(
    appContextConfig: AppContextConfig,
    config: ComplianceConfig
) : SettingsBase(config) {

    val storageManager: StorageManager? =
        try {
            // This is null if the lookup throws a RuntimeException or returns something that is
            // not a StorageManager.
            appContextConfig.appContext.getSystemService("storage") as? StorageManager
        } catch (e: RuntimeException) {
            null
        }

    val activityManager: ActivityManager? = c0_2.a(appContextConfig.appContext)

}
