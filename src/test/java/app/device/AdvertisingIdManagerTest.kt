/*
 * Feeds AdvertisingIdManager a provider that returns a fixed AdvertisingIdInfo, then reads back
 * the limited-encoded id using the compliance imported as StubCompliance. Unconfined dispatchers
 * start the refresh in the calling thread, before the read.
 */
package app.device

import advertising.AdvertisingIdInfo
import advertising.AdvertisingIdProvider
import android.app.Application
import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import compliance.impl.ComplianceImpl as StubCompliance
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The advertising id that the environment info sends: scrambled when tracking is allowed, else none. */
@RunWith(RobolectricTestRunner::class)
class AdvertisingIdManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val compliance = StubCompliance(app)
    /**
     * A UUID-shaped id of 36 characters.
     */
    private val id = "38400000-8cf0-11bd-b23e-10b96e40000d"

    private fun encoded(info: AdvertisingIdInfo): String? {
        val source = object : AdvertisingIdProvider {
            override suspend fun getAdvertisingIdInfo(context: Context) = info
            override fun load(arg: Context) = Unit
        }
        val manager = AdvertisingIdManager(app, Dispatchers.Unconfined, CoroutineScope(Dispatchers.Unconfined), Provider { source })
        // Loads the id from the provider before it is read.
        manager.refreshAdvertisingId()
        return runBlocking { manager.requireLimitedEncodedAdvertisingId(compliance) }
    }

    @Test
    fun anUnlimitedIdIsSentScrambledAndALimitedOneNotAtAll() {
        val sent = encoded(AdvertisingIdInfo(id, isLimitAdTrackingEnabled = false))!!

        // URL-safe Base64 without padding of the id with one character added at each of 11 places.
        assertEquals(id.length + 11, Base64.decode(sent, Base64.URL_SAFE).size)
        assertNotEquals(id, sent)
        // With limited ad tracking, the manager returns null.
        assertNull(encoded(AdvertisingIdInfo(id, isLimitAdTrackingEnabled = true)))
    }
}
