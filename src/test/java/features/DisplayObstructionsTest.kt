/*
 * Starts MainActivity against a server that returns a given config for the talkingFriends v5 path
 * and 404 for every other path. It then checks the obstructions JSON the activity sends to the
 * engine and returns it. One case takes its obstructions from rectangles in the config. The other
 * gives an empty config and sets the device model through ShadowBuild.
 */
package features

import com.unity3d.player.UnityPlayer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import start.awaitMain
import start.startedMainActivity

@RunWith(RobolectricTestRunner::class)
class DisplayObstructionsTest {
    private val server = MockWebServer()

    // Activities get real activity contexts, which (as on a device) carry a display.
    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts"); server.shutdown() }

    /** The engine's view of the obstructions of a started program whose backend gives [config]. */
    private fun obstructionsInfo(config: String, expected: String): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/rest/talkingFriends/v5")) MockResponse().setBody(config) else MockResponse().setResponseCode(404)
        }
        val activity = startedMainActivity(server)
        // The text of the latest engine message for the obstructions method, or null before any
        // has been sent.
        val sent = { UnityPlayer.messages.lastOrNull { it.method == "_OnDisplayObstructionsInfoChange" }?.message }
        // assertEquals follows awaitMain so that a timeout fails with both the expected and the
        // last sent text.
        awaitMain { sent() == expected }
        assertEquals(expected, sent())
        return activity.getDisplayObstructionsInfo()
    }

    @Test
    fun configuredObstructionsReachTheEngineWithTheirSafeArea() {
        val json = """{"orientation":"Portrait","obstructions":[{"x":100,"y":0,"width":120,"height":24,"transparent":false}],""" +
            """"safeArea":{"top":24,"bottom":0,"left":0,"right":0}}"""
        // The rectangle "100,0,220,24" becomes x 100, y 0, width 220 − 100 = 120 and height 24. An
        // opaque area along the top gives a top inset of 24.
        assertEquals(json, obstructionsInfo("""{"dI":{"dOI":{"oA":true,"o":"portrait","os":[{"r":"100,0,220,24","t":false}]}}}""", json))
    }

    @Test
    fun withoutConfigTheModelTableAnswersAndAreasTouchingACornerLeaveNoInset() {
        ShadowBuild.setModel("ONEPLUS A6013")
        val json = """{"orientation":"Portrait","obstructions":[{"x":0,"y":0,"width":0,"height":80,"transparent":false}],""" +
            """"safeArea":{"top":0,"bottom":0,"left":0,"right":0}}"""
        // This model's area starts at x 0 and y 0, a corner, so the safe area stays all zero even
        // though the area is 80 high.
        assertEquals(json, obstructionsInfo("{}", json))
    }
}
