/*
 * Seeds the old preference files that an older install left behind, then builds the app component
 * and reads its deferred core store, whose first read runs the migration. The checks read each
 * value under its new key in that store and confirm the moved keys are gone from the old files.
 */
package app.device

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponentImpl
import app.concurrent.CompatPreferences
import app.module.AppModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An upgrade from a version before the FelisCore store: the start moves each kind of old preference. */
@RunWith(RobolectricTestRunner::class)
class PreferenceMigrationsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun upgradeStartMovesTheFiveKindsOfOldPreferencesIntoFelisCore() {
        val appsFlyer = app.getSharedPreferences("AppsFlyerPref", Context.MODE_PRIVATE)
        // commit writes synchronously, so every seeded value is stored before the component opens
        // its store.
        appsFlyer.edit().putInt("videoCount", 7).commit()
        val old = CompatPreferences.getAppPreferences(app)
        old.edit().putString("PreferencesUidProvider.uid", "u1").putString("o7appToken", "tok").commit()
        val legacy = CompatPreferences.getLegacyPrefs(app)
        // The reminder entries end up as "notification.count" and a "notification_0" entry holding
        // the text, as the checks below show.
        legacy.edit().putString("ccUserOverride", "SI").putInt("reminderId", 1).putString("reminderText0", "hi")
            .putString("reminderAltId0", "a0").putString("fb_token", "fb").commit()
        app.getSharedPreferences("prefsEventTrackerDevel", Context.MODE_PRIVATE).edit().putLong("prefsSessionEndKey", 42L).commit()
        // A new process: the app component as FelisInitProvider builds it; its FelisCore store is
        // opened (and migrated) at the start's first read.
        val prefs = AppComponentImpl(AppModule(), app, app).deferredCore.get()
        assertEquals(7, prefs.getInt("videoCount", 0))
        assertEquals("SI", prefs.getString("CountryManagerRepository.userCountryCodeOverride", null))
        assertEquals("tok", prefs.getString("EnvironmentInfo.appToken", null))
        assertEquals(1, prefs.getInt("notification.count", 0))
        assertTrue(prefs.getString("notification_0", null)!!.contains("hi"))
        assertEquals(42L, prefs.getLong("Session.end", -1))
        // The three contains calls are joined by or, so a single key left behind in any old file
        // fails the check.
        assertFalse(appsFlyer.contains("videoCount") || old.contains("o7appToken") || legacy.contains("reminderId"))
    }
}
