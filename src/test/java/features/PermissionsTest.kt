/*
 * Drives the engine's permissions binding of a started MainActivity through the camera flow. The
 * flow covers the explanation dialog, the system prompt answered through
 * onRequestPermissionsResult, and the results sent to the engine as UnityPlayer messages. The
 * tests check the stored request count and granted flag in the FelisPermissions preferences, and
 * the analytics event written to the Room database after a denial. They also check the fix-it
 * dialog once the system stops offering a rationale. Dialogs and messages appear after work off
 * the main thread, so each step polls with awaitMain.
 */
package features

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.coloring.R
import com.ixtenix.engine.permissions.PermissionsBinding
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.core.analytics.tracker.o7.database.FelisDatabase
import com.ixtenix.felis.permissions.PermissionDialogFragment
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.awaitMain
import start.engineReadyMainActivity

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    // Activities get real activity contexts, which (as on a device) carry a display.
    @Before fun activityContexts() { System.setProperty("robolectric.createActivityContexts", "true") }
    @After fun plainContexts() { System.clearProperty("robolectric.createActivityContexts") }
    /**
     * Only the permission-result and cancelled-dialog callbacks are kept, each as method and
     * message joined by a space and trimmed when the message is empty.
     */
    private fun sent() = UnityPlayer.messages.toList().filter { it.method in setOf("_OnPermissionRequestResult", "_NativeDialogCancelled") }
        .map { "${it.method} ${it.message}".trim() }

    /** The engine's permissions binding of the MainActivity the engine started, on a device with a camera. */
    private fun bound(): Pair<MainActivity, PermissionsBinding> {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val main = engineReadyMainActivity(app)
        return main to main.getPermissions()
    }

    /** The dialog shown in MainActivity's navigation; it follows work off the main thread (the stored counts). */
    private fun dialog(main: MainActivity): View {
        val host = main.supportFragmentManager.findFragmentById(R.id.felis_navigation_host_fragment) as NavHostFragment
        // Only PermissionDialogFragments whose dialog is actually showing count, so a fragment
        // whose dialog is not showing is not picked up.
        fun shown() = host.childFragmentManager.fragments.filterIsInstance<PermissionDialogFragment>().filter { it.dialog?.isShowing == true }
        awaitMain { shown().isNotEmpty() }
        // single() fails if more than one such dialog is showing at once.
        return shown().single().dialog!!.window!!.decorView
    }

    private fun answerSystemPrompt(main: MainActivity, granted: Boolean) {
        // The answer has a single result entry, so this helper fits only a request for one
        // permission.
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
    }

    private fun text(dialog: View) = dialog.findViewById<TextView>(R.id.tv_text)!!.text.toString()

    @Test
    fun crucialCameraRequestExplainsAsksTheSystemAndTellsTheEngine() {
        val (main, binding) = bound()
        assertEquals(1, binding.getPermissionState("CAMERA")) // AVAILABLE_TO_REQUEST

        binding.requestCrucialPermission("CAMERA", true, true)
        val explanation = dialog(main)
        assertEquals(app.getString(R.string.fls_permission_camera_explanation), text(explanation))
        // the user allows the camera in the system prompt that follows the OK button
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        explanation.findViewById<View>(R.id.btn_positive)!!.performClick()
        // the answer comes after the count is stored off the main thread
        awaitMain { sent().isNotEmpty() }

        assertEquals(listOf("_OnPermissionRequestResult {\"CAMERA\":0}"), sent())
        val prefs = app.getSharedPreferences("FelisPermissions", Context.MODE_PRIVATE)
        // One trip to the system prompt brings the stored CAMERA count to 1, and the grant is
        // stored beside it.
        assertEquals(1, prefs.getInt("systemPermissionRequestCount_CAMERA", 0))
        assertEquals(true, prefs.getBoolean("systemPermissionGranted_CAMERA", false))
        // After the grant the state reads 0, where it read 1 before the request.
        assertEquals(0, binding.getPermissionState("CAMERA"))
    }

    @Test
    fun aDenialIsExplainedAndLoggedThenDontAskAgainLeadsToTheFixItDialog() {
        val (main, binding) = bound()
        binding.requestCrucialPermission("CAMERA", true, true)
        dialog(main).findViewById<View>(R.id.btn_positive)!!.performClick()
        // denied, but the system would still show a rationale: the after-deny dialog, then "still requestable"
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // The system prompt is requested only after work off the main thread, so the test waits
        // for it before answering.
        awaitMain { shadowOf(main).lastRequestedPermission != null }
        answerSystemPrompt(main, granted = false)
        val afterDeny = dialog(main)
        assertEquals(app.getString(R.string.fls_permission_camera_after_deny), text(afterDeny))
        afterDeny.findViewById<View>(R.id.btn_positive)!!.performClick()
        // A second Room handle on the same felis.db file reads the events the app stored. It is
        // closed before the test goes on.
        val db = Room.databaseBuilder(app, FelisDatabase::class.java, "felis.db").build()
        fun logged() = runBlocking { db.analyticsEventsDao().getOldestEvents(100) }.filter { it.groupId == "permissions" }
        awaitMain { logged().isNotEmpty() && sent().isNotEmpty() }
        assertEquals(listOf("privacy-permission/camera/null"), logged().map { "${it.eventId}/${it.param1}/${it.param2}" })
        db.close()

        // asked before and no rationale any more: "don't ask again", so the fix-it dialog offers the settings
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        binding.requestCrucialPermission("CAMERA", true, true)
        val fixIt = dialog(main)
        assertEquals(app.getString(R.string.fls_permission_camera_fix_it), text(fixIt))
        fixIt.findViewById<View>(R.id.btn_cancel)!!.performClick()
        awaitMain { sent().size == 2 }
        // The first message answers the denied request and the second answers the fix-it dialog
        // closed by its cancel button. Each reports CAMERA with a different value.
        assertEquals(listOf("_OnPermissionRequestResult {\"CAMERA\":1}", "_OnPermissionRequestResult {\"CAMERA\":2}"), sent())
    }
}
