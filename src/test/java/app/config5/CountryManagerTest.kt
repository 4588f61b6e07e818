/*
 * Tests the country manager taken from the app component. A user override becomes the chosen
 * country while the remote config's country stays as it was. The override is logged as a settings
 * event and triggers a config request with the CountryChange reason. An override left in the
 * legacy prefs file is moved out on first read.
 */
package app.config5

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.LocalBackend
import start.await
import start.startProgram

@RunWith(RobolectricTestRunner::class)
class CountryManagerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun userOverrideIsSavedLoggedAndRefreshesTheConfig() {
        // With DE from the config and no override yet, DE is the chosen country.
        val backend = LocalBackend("""{"uD":{"cC":"DE"},"activeEventGroups":["settings"]}""")
        startProgram(backend)
        val component = AppComponent.instance as AppComponentImpl
        start.loadedConfig()
        val manager = component.countryManagerProvider.get()
        runBlocking {
            assertEquals("DE", manager.getUserChosenCountryCode())
            manager.setUserCountryCodeOverride("SI")
            assertEquals("SI", manager.getUserChosenCountryCode())
            assertEquals("DE", manager.getRemoteConfigCountryCode())
        }
        backend.event("settings/country-select") { it.getString("p1") == "SI" }
        await("the config asked again") { backend.requests.firstOrNull { it.contains("gRT=CountryChange") } }
        backend.server.shutdown()
    }

    @Test
    fun aLegacyOverrideIsMigratedToTheProgramsPreferences() {
        val legacy = app.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        legacy.edit().putString("ccUserOverride", "HR").commit()
        // A component built without starting the program, which is enough for the migration.
        val manager = AppComponentImpl(AppModule(), app, app).countryManagerProvider.get()
        assertEquals("HR", runBlocking { manager.getUserCountryCodeOverride() })
        // Reading the override removes the key from the legacy file.
        assertNull(legacy.getString("ccUserOverride", null))
    }
}
