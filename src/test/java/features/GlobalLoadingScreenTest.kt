package features

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.engine.EngineMessenger
import app.module.AppModule
import com.ixtenix.coloring.R
import loadingscreen.provider.GlobalLoadingScreenProvider
import loadingscreen2.LoadingScreenController
import lornetia.LorneTiaListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GlobalLoadingScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val messenger = object : EngineMessenger {
        override fun sendMessage(objectName: String, methodName: String, data: String) = Unit
        override fun onEngineReady() = Unit
        override fun onLifecycleReady() = Unit
    }
    private val startFlow = object : LorneTiaListener {
        override fun onFinish(onProgressUpdated: (Float) -> Unit, onDone: () -> Unit) {
            onProgressUpdated(1f)
            onDone()
        }
    }

    @Before
    fun appComponent() {
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
    }

    /** An activity holding the two containers the controller names. */
    private fun activity(): Pair<FragmentActivity, FrameLayout> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val placeholder = FrameLayout(activity).apply { id = R.id.loadingScreenPlaceholder }
        activity.setContentView(FrameLayout(activity).apply { id = R.id.felis_main_view; addView(placeholder) })
        return activity to placeholder
    }

    private fun title(placeholder: FrameLayout) = placeholder.findViewById<TextView>(R.id.outlineTxt)!!

    @Test
    fun firstRunShowsThePurchaseDisclaimerInsteadOfProgressTextOnceThenProgressText() {
        val (activity, placeholder) = activity()
        // as SoundServiceProvider builds it over LoadingScreenProvider's screen
        val controller = LoadingScreenController(messenger, app, GlobalLoadingScreenProvider())
        controller.attach(activity, startFlow)
        controller.setProgress(0.5f)
        controller.setProgressText("Loading", 1, 2)
        ShadowLooper.idleMainLooper()

        assertEquals(1, placeholder.childCount)
        assertEquals(app.getString(R.string.fls_loading_screen_iap_warning), title(placeholder).text.toString())
        assertEquals(View.VISIBLE, placeholder.findViewById<View>(R.id.progressBar)!!.visibility)

        controller.showPostLoadingDialog()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, placeholder.getChildAt(0).visibility)
        assertFalse(controller.isShowing())

        // the next start: the disclaimer was shown once, so the progress text is shown
        val (activity2, placeholder2) = activity()
        val next = LoadingScreenController(messenger, app, GlobalLoadingScreenProvider())
        next.attach(activity2, startFlow)
        next.setProgressText("Loading", 1, 2)
        ShadowLooper.idleMainLooper()
        assertEquals("Loading", title(placeholder2).text.toString())
    }

    @Test
    fun aDisclaimerTheOlderPreferencesMarkShownIsNotShownAgain() {
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)
            .edit().putBoolean("iapDisclaimerShown", true).commit()
        val (activity, placeholder) = activity()
        val controller = LoadingScreenController(messenger, app, GlobalLoadingScreenProvider())
        controller.attach(activity, startFlow)
        controller.setProgressText("Loading", 1, 2)
        ShadowLooper.idleMainLooper()

        assertEquals("Loading", title(placeholder).text.toString())
        assertTrue(app.getSharedPreferences("FelisGlobalLoadingScreen", Context.MODE_PRIVATE)
            .getBoolean("LoadingScreen.showIapDisclaimer", false))
    }
}
