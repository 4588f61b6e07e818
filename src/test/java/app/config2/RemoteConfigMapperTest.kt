package app.config2

import app.config3.ObstructionArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RemoteConfigMapperTest {

    @Test
    fun shortKeyConfigMapsToConfigRoot() {
        val root = parseConfig(
            """{"gts":1700000000000,"eAs":[{"id":"com.other.app"}],
               "sDL":{"bUs":["http://localhost:1"],"aTUs":["http://localhost:2"]},"rNP":"/receipt",
               "uSD":{"u":"https://support","cFU":"https://contact","nMs":true},
               "dI":{"dOI":{"oA":true,"os":[{"r":"0 0 100 40","t":true},{"r":"bad","t":false}],"o":"p"},"dNs":"all","sBEs":true},
               "ad":{"sTAID":"aq","aC":{"iTs":[30,60],"iPTs":[5],"fIPT":120,"fIPSS":2,"iSTs":[{"f":"a","t":"b"}]},"iRWT":10,"sALWT":3},
               "activeEventGroups":["uid"],"clientCountryCode":"SI","firstInstall":true,
               "uD":{"iPU":true,"cC":"DE"},"h":true,"vGU":"https://videos","cT":{"us":["http://localhost/ping"]},
               "THIS_IS_A_BACKEND_OVERRIDDEN_GRID":"grid-1","dGC":{"sNDB":true},"unknown":{"x":1}}""".trimIndent()
        )
        assertEquals(1700000000000L, root.timeStamp)
        assertEquals(listOf("com.other.app"), root.externalApps.map { it.packageName })
        assertEquals(listOf("http://localhost:1"), root.serviceUrls.appHostnameProviderList)
        assertEquals("/receipt", root.serviceUrls.receiptNotifyPathProvider)
        assertTrue(root.userSupport!!.isNewMessagePending)
        // Rectangles that don't read as four edges are dropped.
        assertEquals(listOf(ObstructionArea(true, 0, 0, 100, 40)), root.deviceInfo!!.displayObstructions!!.obstructionAreas)
        assertEquals("all", root.deviceInfo!!.disabledNotifications.value)
        assertTrue(root.analytics.isEventsBatchingEnabled)
        // Wire seconds become milliseconds; a missing second timeout is 0.
        val interstitial = root.ads.interstitial
        assertEquals(listOf(30_000L, 60_000L, 5_000L, 0L, 120_000L, 10_000L),
            listOf(interstitial.sessionStartShowDelay, interstitial.nextShowDelay, interstitial.sessionStartLoadDelay,
                interstitial.nextLoadDelay, interstitial.firstRunDelay, interstitial.loadFailDelay))
        assertEquals(3_000L, root.ads.splash.loadWaitTime)
        assertEquals("DE", root.user.countryCode)
        assertTrue(root.user.isPayingUser && root.user.isH)
        assertEquals(listOf("http://localhost/ping"), root.connectivityTest!!.urls)
        assertEquals("grid-1", root.debugInfo.isOverriddenGrid)
        assertTrue(root.debugInfo.isDebugIconEnabled)
    }

    @Test
    fun absentSectionsGiveNullOrDefaults() {
        val root = parseConfig("{}")
        assertEquals(0L, root.timeStamp)
        assertTrue(root.externalApps.isEmpty())
        assertNull(root.userSupport)
        assertNull(root.deviceInfo)
        assertNull(root.connectivityTest)
        assertNull(root.nativeAppConfig!!.appUpdateBanner)
        assertNull(root.ads.splash.loadWaitTime)
        // The country picker stays enabled unless the privacy configuration turns it off.
        assertTrue(root.user.showCountryCodeOverride)
        assertFalse(parseConfig("""{"pC":{"sCCO":false}}""").user.showCountryCodeOverride)
    }
}
