/*
 * Runs MainActivity against a MockWebServer and walks the two-step confirmation opened by the
 * engine's clearUserData call. A cancel returns navigation to its start. Two confirmations send
 * one POST to the clean-user-data path with uid, s and t query parameters. A 500 answer brings up
 * a failure dialog. The server answers every other path with an empty JSON object and queues each
 * clean request so the test can wait for it.
 */
package features

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.ixtenix.coloring.R
import com.ixtenix.felis.ui.dialog.ConfirmationDialogFragment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.awaitMain
import start.startedMainActivity

@RunWith(RobolectricTestRunner::class)
class ClearUserDataTest {
    /**
     * Filled on the server's thread and read on the test's thread. poll can wait with a timeout.
     */
    private val cleans = LinkedBlockingQueue<RecordedRequest>()
    /**
     * Volatile because the server's dispatcher thread reads it after the test sets it.
     */
    @Volatile private var refuse = false
    private val server = MockWebServer().apply { dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = if (!request.path!!.startsWith("/rest/user-state/v1/clean-user-data")) MockResponse().setBody("{}")
            else MockResponse().setResponseCode(if (refuse) 500 else 200).also { cleans += request }
    } }

    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts"); server.shutdown() }

    @Test
    fun dataIsClearedOnlyAfterBothConfirmationsWithASignedRequest() {
        val activity = startedMainActivity(server)
        val host = activity.supportFragmentManager.findFragmentById(R.id.felis_navigation_host_fragment) as NavHostFragment
        // Returns only the confirmation dialogs among the navigation host's child fragments whose
        // dialog is currently showing, so dismissed ones are left out.
        fun shown() = host.childFragmentManager.fragments.filterIsInstance<ConfirmationDialogFragment>().filter { it.dialog?.isShowing == true }
        /** The dialog titled [title] in MainActivity's navigation, once it shows. */
        fun dialog(title: String): View {
            // Matches dialogs by title text. The !! makes a dialog without tv_title fail the test
            // rather than be skipped.
            fun find() = shown().map { it.dialog!!.window!!.decorView }.firstOrNull { it.findViewById<TextView>(R.id.tv_title)!!.text == title }
            awaitMain { find() != null }
            return find() ?: throw AssertionError("no dialog $title")
        }
        fun View.click(button: Int) = findViewById<View>(button)!!.performClick()

        // the engine asks to clear the user's data; the user cancels: nothing more happens
        activity.getUserStateBinding().clearUserData()
        dialog("Delete your data?").click(R.id.btn_negative)
        fun atStart() = host.navController.run { currentDestination!!.id == graph.startDestinationId }
        // Waits for the navigation controller to return to the graph's start destination after the
        // cancel.
        awaitMain(::atStart)
        assertTrue(atStart())

        activity.getUserStateBinding().clearUserData()
        dialog("Delete your data?").click(R.id.btn_positive)
        val last = dialog("Are you sure?")
        // Nothing may be sent between the first and the second confirmation, so 200 ms of waiting
        // must find no request.
        assertNull(cleans.poll(200, TimeUnit.MILLISECONDS))
        last.click(R.id.btn_positive)
        awaitMain { cleans.isNotEmpty() }
        val request = cleans.poll()!!
        assertEquals("POST", request.method)
        // Together with uid, the s and t parameters are what the test name calls a signed request.
        assertTrue(request.requestUrl!!.queryParameterNames.containsAll(listOf("uid", "s", "t")))

        // the backend refuses: the user is told, with the failure dialog
        refuse = true
        activity.getUserStateBinding().clearUserData()
        dialog("Delete your data?").click(R.id.btn_positive)
        dialog("Are you sure?").click(R.id.btn_positive)
        dialog("Something went wrong")
    }
}
