/*
 * Drives the app's user-support flow end to end under Robolectric. A mock web server answers the
 * config request with a body that marks a message as waiting and names the "support/center" and
 * "support/contact" paths, and it answers every other path with 404. The test starts MainActivity
 * against that server and reads its support binding, then checks three steps in order: the pending
 * flag reaches the engine, opening the center clears the flag before its page loads, and the
 * pending-message dialog's button opens the contact page. The `shown` and `pageUrl` helpers find
 * fragments in the navigation host's child fragment manager.
 */
package features

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.ui.webview.WebViewFragment
import com.ixtenix.felis.usersupport.dialog.UserSupportDialogFragment
import com.unity3d.player.UnityPlayer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.awaitMain
import start.startedMainActivity

@RunWith(RobolectricTestRunner::class)
class UserSupportTest {
    private val server = MockWebServer().apply {
        // the backend's config: the support site's pages, and a message waits
        dispatcher = object : Dispatcher() {
            // Only paths starting with the config endpoint get the JSON body; any other request
            // gets 404, since the test checks only the URL the web view was asked to load, never a
            // page's content.
            override fun dispatch(request: RecordedRequest) = if (!request.path!!.startsWith("/rest/talkingFriends/v5")) MockResponse().setResponseCode(404)
                else MockResponse().setBody("""{"uSD":{"u":"support/center","cFU":"support/contact","nMs":true}}""")
        }
    }

    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts"); server.shutdown() }

    /**
     * Returns the last fragment of type T among the navigation host's children, or null while none
     * is attached; lastOrNull picks the most recently added one when several are present.
     */
    private inline fun <reified T : Fragment> MainActivity.shown(): T? = (supportFragmentManager
        .findFragmentById(R.id.felis_navigation_host_fragment) as NavHostFragment).childFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    /** The address the support page opened at, once it is open. */
    private fun MainActivity.pageUrl(): String {
        // Waits on the main looper until a WebViewFragment is attached, so that the `!!` below
        // finds one.
        awaitMain { shown<WebViewFragment>() != null }
        return shadowOf(shown<WebViewFragment>()!!.webView).lastLoadedUrl
    }

    @Test
    fun pendingMessageReachesTheEngineAndTheCenterAndTheMessageDialogOpenTheSupportSite() {
        val activity = startedMainActivity(server)
        val support = activity.getUserSupportBinding()
        // The recorded engine messages are re-read on each call and only this method's payloads
        // are kept, so later assertions see the whole sequence so far.
        val pending = { UnityPlayer.messages.filter { it.method == "_OnUserSupportMessagePendingChange" }.map { it.message } }
        // the loaded config says a message waits: stored and told to the engine once
        awaitMain { pending().isNotEmpty() }
        assertTrue(support.isAvailable())
        assertTrue(support.isMessagePending())
        // A single "true" shows that the engine was told once, not on every config read.
        assertEquals(listOf("true"), pending())

        // the support center: the flag is cleared first, then the signed page on the support site opens
        support.showCenter()
        val center = activity.pageUrl()
        // The "?" after the path shows that query parameters follow it, and the first argument
        // prints the actual URL if the check fails.
        assertTrue(center, center.startsWith(server.url("/support/center").toString() + "?"))
        // The "false" comes after the earlier "true", so clearing the flag is also reported to the
        // engine.
        assertEquals(listOf("true", "false"), pending())
        assertFalse(support.isMessagePending())

        // the pending-message dialog opens the contact form on the support site
        activity.onBackPressed()
        support.showPendingMessage()
        // Waits for the dialog's view and not just for the fragment, because the binding read
        // below needs the inflated views.
        awaitMain { activity.shown<UserSupportDialogFragment>()?.view != null }
        val dialog = activity.shown<UserSupportDialogFragment>()!!
        assertEquals("You have a new message from Ixtenix.", dialog.binding.messageText.text.toString())
        dialog.binding.newMessageButton.performClick()
        // Waits for a URL containing "contact", because until then the web view found may still
        // hold the center's page and pageUrl would return that one.
        awaitMain { activity.shown<WebViewFragment>()?.let { shadowOf(it.webView).lastLoadedUrl?.contains("contact") } == true }
        val contact = activity.pageUrl()
        assertTrue(contact, contact.startsWith(server.url("/support/contact").toString() + "?"))
    }
}
