package features

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import androidx.lifecycle.lifecycleScope
import app.authentication.FelisAuthenticationBinding
import app.engine.EngineMessenger
import com.ixtenix.felis.authentication.Authentication
import com.ixtenix.felis.authentication.AuthenticationDelegate
import gamecenter.FelisGameCenterBinding
import gamecenter2.GameCenterRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import playgames.PlayGamesAuthentication
import playgames.PlayGamesGameCenter

@RunWith(RobolectricTestRunner::class)
class SignInAndGameCenterTest {
    private val messages = mutableListOf<String>()
    private val messenger = object : EngineMessenger {
        override fun sendMessage(objectName: String, methodName: String, data: String) { messages += methodName }
        override fun onEngineReady() = Unit
        override fun onLifecycleReady() = Unit
    }

    @Before
    fun clearTheGameCenter() {
        // the sign-in service is looked up with the app component's context, as the program starts it
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        listOf(PlayGamesGameCenter.achievementSteps, PlayGamesGameCenter.scores).forEach { it.clear() }
        PlayGamesGameCenter.unlocked.clear()
        PlayGamesGameCenter.windows.clear()
    }

    @Test
    fun signInFromTheEngineThenAchievementsAndLeaderboardsByIndexAndSignedOutCallsDropped() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // as AuthenticationViewModelProvider and AuthenticatedViewModelProvider build them
        val auth = FelisAuthenticationBinding(activity, activity.lifecycleScope, messenger, AuthenticationDelegate)
        val gameCenter = FelisGameCenterBinding(
            activity, activity.lifecycleScope, messenger, AuthenticationDelegate,
            GameCenterRegistry.gameCenterLoader(activity)(),
        )
        assertTrue(auth.isAvailable)

        // no account on the device: nobody is signed in, game center writes are dropped, a window is refused
        auth.signIn()
        gameCenter.unlockAchievement(0)
        gameCenter.openLeaderboard("board")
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
        assertTrue(auth.isSignedIn())
        assertEquals(1, PlayGamesGameCenter.windows.size)
    }

    @Test
    fun aWindowTheSignedOutGameCenterRefusesIsReportedAsACancelledNativeDialog() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the binding's own sign-in view says signed in, the game center's (the delegate) says not
        val signedIn = java.lang.reflect.Proxy.newProxyInstance(
            Authentication::class.java.classLoader, arrayOf(Authentication::class.java),
        ) { _, m, _ -> if (m.name == "isSignedIn") true else null } as Authentication
        AuthenticationDelegate.signOut(activity)
        val gameCenter = FelisGameCenterBinding(
            activity, activity.lifecycleScope, messenger, signedIn, GameCenterRegistry.gameCenterLoader(activity)(),
        )

        gameCenter.openAchievements()
        gameCenter.openLeaderboard("board")
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("_NativeDialogCancelled", "_NativeDialogCancelled"), messages)
        assertTrue(PlayGamesGameCenter.windows.isEmpty())
    }
}
