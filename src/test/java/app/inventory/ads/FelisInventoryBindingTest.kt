/*
 * Drives the ad manager and game wall plugin of a main activity whose engine is ready, then checks
 * the messages sent to the Unity player. awaitMain waits until the wanted message appears.
 * engine() then keeps the recorded messages with the given methods and formats each as method and
 * message.
 */
package app.inventory.ads

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.awaitMain
import start.engineReadyMainActivity

@RunWith(RobolectricTestRunner::class)
class FelisInventoryBindingTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // Activities get real activity contexts, which (as on a device) carry a display.
    init { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun tearDown() { System.clearProperty("robolectric.createActivityContexts") }

    /**
     * trim drops the trailing space an empty message leaves, so "_NativeDialogCancelled " becomes
     * "_NativeDialogCancelled".
     */
    private fun engine(vararg methods: String) = UnityPlayer.messages.toList().filter { it.method in methods }.map { "${it.method} ${it.message}".trim() }

    @Test
    fun theEngineHearsOfAdsThatCannotBeShown() {
        val ads = engineReadyMainActivity(app).getAdManager()
        ads.loadRewardedAd()
        ads.showRewardedAd()
        ads.showInterstitialAd()
        awaitMain { engine("_OnInterstitialAdClosed").isNotEmpty() }
        // The SDK stand-in never fills a unit, so each show fails back to the engine.
        assertEquals(listOf(
            "_NativeDialogCancelled",
            "_OnRewardedAdClosed {\"result\":\"error\",\"adProvider\":\"navidad\",\"reward\":false}",
            "_NativeDialogCancelled",
            "_OnInterstitialAdClosed {\"result\":\"error\",\"adProvider\":\"navidad\"}",
        ), engine("_NativeDialogCancelled", "_OnRewardedAdClosed", "_OnInterstitialAdClosed"))
    }

    @Test
    fun theGameWallWithoutItsViewCancelsTheEngineDialog() {
        val wall = engineReadyMainActivity(app).getGameWallPlugin()
        wall.ShowGameWall()
        wall.LoadGameWallIconAds()
        wall.ShowGameWallIconAd("a1")
        // Of the three game wall calls, a single cancel reaches the engine.
        awaitMain { engine("_NativeDialogCancelled").isNotEmpty() }
        assertEquals(listOf("_NativeDialogCancelled"), engine("_NativeDialogCancelled"))
    }
}
