/*
 * Checks two CompatPreferences accessors: the legacy prefs file loses the adJsonString key but
 * keeps the others, and the app preferences are the file named after the package with a
 * _preferences suffix.
 */
package app.concurrent

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompatPreferencesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun legacyPrefsDropTheStaleAdJsonAndAppPrefsUseThePackageName() {
        // commit writes at once, so both keys are present before getLegacyPrefs runs.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
            .putString("adJsonString", "{}").putString("kept", "1").commit()

        // The ad JSON is dropped once per process; other tests in this JVM may have started the program already.
        (CompatPreferences::class.java.getDeclaredField("adJsonCleared").apply { isAccessible = true }.get(CompatPreferences) as java.util.concurrent.atomic.AtomicBoolean).set(false)
        // With the flag reset, this call is the one that drops the key.
        val legacy = CompatPreferences.getLegacyPrefs(context)

        assertFalse(legacy.contains("adJsonString"))
        assertEquals("1", legacy.getString("kept", null))
        CompatPreferences.getAppPreferences(context).edit().putInt("n", 3).commit()
        assertEquals(3, context.getSharedPreferences("com.ixtenix.coloring_preferences", 0).getInt("n", 0))
    }
}
