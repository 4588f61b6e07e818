package features

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.config2.RecordingAnalytics
import app.engine.EngineMessenger
import app.module.AppModule
import app.navigation3.requireNavigation
import com.ixtenix.coloring.R
import com.ixtenix.felis.permissions.PermissionDialogController
import com.ixtenix.felis.permissions.PermissionDialogFragment
import com.ixtenix.felis.permissions.PermissionRequesterImpl
import com.ixtenix.felis.permissions.Permission
import com.ixtenix.felis.permissions.PermissionRequester
import app.permissions.PermissionRepository
import kotlinx.coroutines.Dispatchers
import engine.permissions.binding.NativePermissionsBinding
import felis.component.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import permissionsapi.Permissions

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val sent = mutableListOf<String>()
    private val messenger = object : EngineMessenger {
        override fun sendMessage(objectName: String, methodName: String, data: String) { sent += "$methodName $data".trim() }
        override fun onEngineReady() = Unit
        override fun onLifecycleReady() = Unit
    }

    /** The engine binding as PermissionComponentProvider builds it, bound to an activity with navigation. */
    private fun bound(analytics: RecordingAnalytics? = null): Pair<AppCompatActivity, NativePermissionsBinding> {
        val prefs = app.getSharedPreferences("FelisPermissions", Context.MODE_PRIVATE)
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        ServiceLocator.component = component
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        activity.requireNavigation().setContainer(FrameLayout(activity).also { activity.setContentView(it) })
        requester = if (analytics == null) Permissions.create("PermissionBinding", activity.lifecycleScope)
        else PermissionRequesterImpl(PermissionDialogController(),
            PermissionRepository(component.getSession(), dagger.Lazy { prefs }, Dispatchers.IO), analytics, activity.lifecycleScope)
        val binding = NativePermissionsBinding(messenger, requester, component.getPreferences())
        binding.bind(activity)
        ShadowLooper.idleMainLooper()
        return activity to binding
    }

    private lateinit var requester: PermissionRequesterImpl

    private fun dialog(activity: AppCompatActivity): View {
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.felis_navigation_host_fragment) as NavHostFragment
        // The dialog follows work off the main thread (the stored counts): wait for it.
        val until = System.currentTimeMillis() + 5_000
        while (host.childFragmentManager.fragments.none { it is PermissionDialogFragment } && System.currentTimeMillis() < until) idle()
        return host.childFragmentManager.fragments.filterIsInstance<PermissionDialogFragment>().single().dialog!!.window!!.decorView
    }

    private fun answerSystemPrompt(activity: AppCompatActivity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        idle()
    }

    private fun idle() { repeat(3) { Thread.sleep(50); ShadowLooper.idleMainLooper() } }

    @Test
    fun crucialCameraRequestExplainsAsksTheSystemAndTellsTheEngine() {
        val (activity, binding) = bound()
        assertEquals(1, binding.getPermissionState("CAMERA")) // AVAILABLE_TO_REQUEST

        binding.requestCrucialPermission("CAMERA", true, true)
        idle()
        val explanation = dialog(activity)
        assertEquals(app.getString(R.string.fls_permission_camera_explanation), explanation.findViewById<TextView>(R.id.tv_text)!!.text.toString())
        // the user allows the camera in the system prompt that follows the OK button
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        explanation.findViewById<View>(R.id.btn_positive)!!.performClick()
        // the answer comes after the count is stored off the main thread
        val until = System.currentTimeMillis() + 5_000
        while (sent.isEmpty() && System.currentTimeMillis() < until) idle()

        assertEquals(listOf("_OnPermissionRequestResult {\"CAMERA\":0}"), sent)
        val prefs = app.getSharedPreferences("FelisPermissions", Context.MODE_PRIVATE)
        assertEquals(1, prefs.getInt("systemPermissionRequestCount_CAMERA", 0))
        assertEquals(true, prefs.getBoolean("systemPermissionGranted_CAMERA", false))
        assertEquals(0, binding.getPermissionState("CAMERA"))
    }

    @Test
    fun aDenialIsExplainedAndLoggedThenDontAskAgainLeadsToTheFixItDialog() {
        val analytics = RecordingAnalytics()
        val (activity, binding) = bound(analytics)
        binding.requestCrucialPermission("CAMERA", true, true)
        idle()
        dialog(activity).findViewById<View>(R.id.btn_positive)!!.performClick()
        idle()
        // denied, but the system would still show a rationale: the after-deny dialog, then "still requestable"
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        answerSystemPrompt(activity, granted = false)
        val afterDeny = dialog(activity)
        assertEquals(app.getString(R.string.fls_permission_camera_after_deny), afterDeny.findViewById<TextView>(R.id.tv_text)!!.text.toString())
        afterDeny.findViewById<View>(R.id.btn_positive)!!.performClick()
        idle()
        val event = analytics.events.single()
        assertEquals(listOf("permissions", "privacy-permission", "camera", null), listOf(event.groupId, event.eventId, event.param1, event.param2))

        // asked before and no rationale any more: "don't ask again", so the fix-it dialog offers the settings
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        binding.requestCrucialPermission("CAMERA", true, true)
        idle()
        val fixIt = dialog(activity)
        assertEquals(app.getString(R.string.fls_permission_camera_fix_it), fixIt.findViewById<TextView>(R.id.tv_text)!!.text.toString())
        fixIt.findViewById<View>(R.id.btn_cancel)!!.performClick()
        idle()
        assertEquals(listOf("_OnPermissionRequestResult {\"CAMERA\":1}", "_OnPermissionRequestResult {\"CAMERA\":2}"), sent)
    }

    @Test
    fun anOptionalRequestStopsAtItsLimitOfRequestsThisSession() {
        val (activity, _) = bound(RecordingAnalytics())
        val request = PermissionRequester.PermissionRequest(Permission.CAMERA, isPermissionCrucial = false, showExplanationDialogs = false)
        requester.requestPermission(request, 1)
        idle()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        answerSystemPrompt(activity, granted = false)
        // the second request is over the limit: answered at once, no dialog, nothing asked
        requester.requestPermission(request, 1)
        idle()
        assertEquals(listOf("_OnPermissionRequestResult {\"CAMERA\":1}", "_OnPermissionRequestResult {\"CAMERA\":1}", "_NativeDialogCancelled"), sent)
    }
}
