/*
 * Drives authentication and the game center of a started MainActivity against the Play Games
 * classes, whose static collections record unlocks, steps, scores and opened windows. Without a
 * device account, sign-in fails and game center calls are dropped. With an account, achievements
 * and leaderboards are addressed by index, and an unknown index sends nothing. A
 * FelisGameCenterBinding over a signed-out game center checks that refused windows reach the
 * engine as _NativeDialogCancelled.
 */
package features

import androidx.lifecycle.lifecycleScope
import com.ixtenix.felis.authentication.Authentication
import com.ixtenix.felis.authentication.AuthenticationDelegate
import com.unity3d.player.UnityPlayer
import gamecenter.FelisGameCenterBinding
import gamecenter2.GameCenterRegistry
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import playgames.PlayGamesAuthentication
import playgames.PlayGamesGameCenter
import start.awaitMain
import start.startedMainActivity

@RunWith(RobolectricTestRunner::class)
class SignInAndGameCenterTest {
    private val server = MockWebServer()

    @Before
    fun clearTheGameCenter() {
        System.setProperty("robolectric.createActivityContexts", "true")
        // These collections are static and outlive a test, so they are emptied first.
        listOf(PlayGamesGameCenter.achievementSteps, PlayGamesGameCenter.scores).forEach { it.clear() }
        PlayGamesGameCenter.unlocked.clear()
        PlayGamesGameCenter.windows.clear()
    }

    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts"); server.shutdown() }

    @Test
    fun signInFromTheEngineThenAchievementsAndLeaderboardsByIndexAndSignedOutCallsDropped() {
        val activity = startedMainActivity(server)
        val auth = activity.getAuthentication()
        val gameCenter = activity.getGameCenter()
        assertTrue(auth.isAvailable)

        // no account on the device: nobody is signed in, game center writes are dropped, a window is refused
        auth.signIn()
        gameCenter.unlockAchievement(0)
        gameCenter.openLeaderboard("board")
        // Idling the main looper lets work queued by the calls above run before the checks.
        ShadowLooper.idleMainLooper()
        assertFalse(auth.isSignedIn())
        assertNull(auth.playerId)
        assertTrue(PlayGamesGameCenter.unlocked.isEmpty())
        assertTrue(PlayGamesGameCenter.windows.isEmpty())

        PlayGamesAuthentication.addDeviceAccount("p1", "Player One")
        auth.signIn()
        ShadowLooper.idleMainLooper()
        assertTrue(auth.isSignedIn())
        assertEquals("Player One", auth.playerDisplayName)

        gameCenter.unlockAchievement(1)
        // The assertions below show that index 0 maps to achievement_first and index 1 to
        // achievement_second; the increment stores 2 steps.
        gameCenter.incrementAchievement(0, 2, 0f)
        gameCenter.submitGameScore(0, 50L)
        gameCenter.unlockAchievement(9) // no such index: nothing sent
        gameCenter.openLeaderboard(0)
        ShadowLooper.idleMainLooper()
        assertEquals(setOf("achievement_second"), PlayGamesGameCenter.unlocked)
        assertEquals(2, PlayGamesGameCenter.achievementSteps["achievement_first"])
        assertEquals(50L, PlayGamesGameCenter.scores["leaderboard_main"])
        assertEquals(listOf("leaderboard leaderboard_main"), PlayGamesGameCenter.windows)

        // signed out, opening a window starts sign-in instead
        auth.signOut()
        gameCenter.openAchievements()
        ShadowLooper.idleMainLooper()
        // Opening achievements while signed out signs the player back in instead of opening a
        // window, so the window list stays at one.
        assertTrue(auth.isSignedIn())
        assertEquals(1, PlayGamesGameCenter.windows.size)

        // a window the signed-out game center refuses (the binding's own sign-in view, a stand-in
        // here, says signed in) reaches the engine as a cancelled native dialog
        val signedIn = java.lang.reflect.Proxy.newProxyInstance(
            Authentication::class.java.classLoader, arrayOf(Authentication::class.java),
        ) { _, m, _ -> if (m.name == "isSignedIn") true else null } as Authentication
        // The real delegate is signed out, so the game center underneath refuses even though the
        // binding's own view says signed in.
        AuthenticationDelegate.signOut(activity)
        val refusing = FelisGameCenterBinding(
            activity, activity.lifecycleScope, activity.engineMessenger, signedIn, GameCenterRegistry.gameCenterLoader(activity)(),
        )
        refusing.openAchievements()
        refusing.openLeaderboard("board")
        val cancelled = { UnityPlayer.messages.count { it.method == "_NativeDialogCancelled" } }
        // Two cancellations are expected, one for each refused window, and no new window may be
        // opened.
        awaitMain { cancelled() == 2 }
        assertEquals(2, cancelled())
        assertEquals(1, PlayGamesGameCenter.windows.size)
    }
}
