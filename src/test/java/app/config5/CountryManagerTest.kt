package app.config5

import android.content.Context
import app.config2.ConfigImpl
import app.config2.HeldConfigRepository
import app.config2.RecordingAnalytics
import app.config2.parseConfig
import app.config3.PendingRefreshReason
import androidx.test.core.app.ApplicationProvider
import dagger.internal.InstanceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountryManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("felis", Context.MODE_PRIVATE)
    private val analytics = RecordingAnalytics()
    private val repository = HeldConfigRepository(parseConfig("""{"uD":{"cC":"DE"}}"""))

    private fun countryManager() = ConfigServiceFactory(
        InstanceFactory.create(analytics),
        InstanceFactory.create(ConfigImpl(repository, MainScope())),
        CoroutineServiceFactory(InstanceFactory.create(prefs), InstanceFactory.create(Dispatchers.Unconfined))
    ).get() as CountryManager

    @Test
    fun userOverrideIsSavedLoggedAndRefreshesTheConfig() = runBlocking {
        val manager = countryManager()
        assertEquals("DE", manager.getUserChosenCountryCode())

        manager.setUserCountryCodeOverride("SI")

        assertEquals("SI", manager.getUserChosenCountryCode())
        assertEquals("DE", manager.getRemoteConfigCountryCode())
        assertEquals(listOf("settings/country-select/SI"), analytics.events.map { "${it.groupId}/${it.eventId}/${it.param1}" })
        assertEquals(listOf<PendingRefreshReason?>(PendingRefreshReason.CountryChange), repository.refreshes)
    }

    @Test
    fun overrideSwitchFollowsTheConfigAndLegacyValueIsMigrated() = runBlocking {
        assertEquals(true, countryManager().isCountryCodeOverrideEnabled())
        repository.config = parseConfig("""{"pC":{"sCCO":false}}""")
        assertFalse(countryManager().isCountryCodeOverrideEnabled())

        val legacy = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        legacy.edit().putString("ccUserOverride", "HR").commit()
        (HelperFactory.SingletonHolder.INSTANCE.get() as CountryManagerMigration).migrate(context, prefs, 1)

        assertEquals("HR", countryManager().getUserCountryCodeOverride())
        assertNull(legacy.getString("ccUserOverride", null))
    }
}
