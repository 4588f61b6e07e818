package app.device

import analytics3.AppsFlyerPrefsMigration
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.concurrent.CompatPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceMigrationsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val newPrefs = context.getSharedPreferences("prefsEventTrackerDevel", Context.MODE_PRIVATE)

    @Test
    fun legacyUidTokenAndVideoCountMoveToTheNewStoreOnFirstRunOnly() {
        val old = CompatPreferences.getAppPreferences(context)
        old.edit().putString("PreferencesUidProvider.uid", "u1").putString("o7appToken", "tok").commit()
        PreferencesMigration().migrate(context, newPrefs, 5L)
        assertNull(newPrefs.getString("EnvironmentInfo.appToken", null))

        PreferencesMigration().migrate(context, newPrefs, -1L)
        assertEquals("u1", newPrefs.getString("PreferencesUidProvider.uid", null))
        assertEquals("tok", newPrefs.getString("EnvironmentInfo.appToken", null))
        assertFalse(old.contains("o7appToken"))

        val appsFlyer = context.getSharedPreferences("AppsFlyerPref", Context.MODE_PRIVATE)
        appsFlyer.edit().putInt("videoCount", 7).commit()
        AppsFlyerPrefsMigration().migrate(context, newPrefs, 1L)
        assertEquals(7, newPrefs.getInt("videoCount", 0))
        assertFalse(appsFlyer.contains("videoCount"))
    }
}
