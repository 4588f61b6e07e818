/*
 * Runs AdvertisingIdInfoManager with each AdvertisingIdProvider setting, with an Amazon-style id
 * placed in Settings.Secure. It checks what requireAdvertisingIdInfo returns and what registered
 * listeners hear after refreshAdvertisingId.
 */
package advertising2

import ads.settings.AdvertisingConfig
import ads.settings.AdvertisingIdProvider
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.compliance.callbacks.SettingsValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdvertisingIdInfoManagerTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Only the source differs between managers. The Unconfined scope and dispatchers let
     * refreshAdvertisingId finish before it returns, so the following read sees its result.
     */
    private fun manager(source: AdvertisingIdProvider): AdvertisingIdInfoManager {
        val config = AdvertisingConfig("publisher", null, null, "en", source, isAgeRestrictedUser = false)
        return AdvertisingIdInfoManager(
            context,
            AdvertisingIdRetrieverFactory(SettingsValue(config)),
            CoroutineScope(Dispatchers.Unconfined),
            Dispatchers.Unconfined,
            Dispatchers.Unconfined,
        )
    }

    @Test
    fun autoFallsThroughAbsentHuaweiAndGoogleToAmazonSettings() {
        // Both keys are set: limit_ad_tracking 1 becomes the true flag in the expected info.
        Settings.Secure.putString(context.contentResolver, "advertising_id", "amazon-id")
        Settings.Secure.putInt(context.contentResolver, "limit_ad_tracking", 1)
        val manager = manager(AdvertisingIdProvider.AUTO)
        val heard = mutableListOf<AdvertisingIdInfo?>()
        // The listener records each published info, so the list shows how many times the refresh
        // announced a result.
        manager.listeners.add(AdvertisingIdInfoManager.AdvertisingIdListener { heard.add(it) })

        // Under AUTO the Huawei and Google lookups find nothing here, so the result must come from
        // the settings keys above.
        manager.refreshAdvertisingId()

        val expected = AdvertisingIdInfo("amazon-id", true)
        assertEquals(expected, runBlocking { manager.requireAdvertisingIdInfo() })
        assertEquals(listOf(expected), heard)
    }

    @Test
    fun noInfoWhenTheSourceIsDisabledOrHasNoId() {
        Settings.Secure.putString(context.contentResolver, "advertising_id", "amazon-id")
        // DISABLE gives null even though an id is present in the settings.
        val disabled = manager(AdvertisingIdProvider.DISABLE).apply { refreshAdvertisingId() }
        assertNull(runBlocking { disabled.requireAdvertisingIdInfo() })

        // The id without its limit flag is discarded.
        val amazonWithoutFlag = manager(AdvertisingIdProvider.AMAZON).apply { refreshAdvertisingId() }
        assertNull(runBlocking { amazonWithoutFlag.requireAdvertisingIdInfo() })

        // The Google source gives null here; it does not fall back to the Amazon settings.
        val google = manager(AdvertisingIdProvider.GOOGLE).apply { refreshAdvertisingId() }
        assertNull(runBlocking { google.requireAdvertisingIdInfo() })
    }
}
