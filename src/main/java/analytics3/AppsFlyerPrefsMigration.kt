package analytics3

import android.content.Context
import android.content.SharedPreferences
import app.lazy.LogUtils
import app.util.PreferenceMigration
import org.slf4j.MarkerFactory

class AppsFlyerPrefsMigration : PreferenceMigration {

    override fun migrate(context: Context, newPrefs: SharedPreferences, atLeastVersionCode: Long) {
        val appsFlyerPref = context.getSharedPreferences("AppsFlyerPref", Context.MODE_PRIVATE)
        // A missing key reads as 0, which skips the copy.
        val oldEventCount = appsFlyerPref.getInt("videoCount", 0)
        // Copy the oldEventCount to newPrefs only if there is no value under the "videoCount" key
        // and the value of oldEventCount is greater than 0
        if (!newPrefs.contains("videoCount") && oldEventCount > 0) {
            with(newPrefs.edit()) {
                LogUtils.getLogger().debug(MarkerFactory.getMarker("UID"), "Analytics - Migrate videoCount: $oldEventCount")
                putInt("videoCount", oldEventCount)
                apply()
            }
        }
        // The old file is cleared in every case, so later runs read 0 and copy nothing.
        with(appsFlyerPref.edit()) {
            clear()
            apply()
        }
    }
}
