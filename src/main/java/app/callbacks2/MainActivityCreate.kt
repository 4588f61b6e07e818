/*
 * Runs the native part of MainActivity's creation as a no-argument function over the activity and
 * its saved state. It first builds the view side: main view, window format, immersive mode,
 * large-screen handling, navigation and display obstructions. It then starts the session and
 * anti-addiction tracking, binds permissions, calls start(), runs the auth component's onStart
 * behind the loading screen, picks at most one GameSession implementation and hooks up the video
 * gallery. On restoration it relaunches the activity onto itself. Later steps read mainView, so
 * its assignment must stay first.
 */
package app.callbacks2

import android.content.Intent
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import activityutils.ActivityUtils
import gamesession.GameSession as DialogCallback
import app.di3.MainActivityInjector
import aas.FelisAntiAddiction
import com.ixtenix.coloring.R
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryTracker
import insets.ComplianceInsetsListener as ViewFinder
import felis.component.ServiceLocator
import helpers.NavigationHelper
import kotlinx.coroutines.launch
import reporting.ErrorReporter as ReportingProvider
import session.collectTrackingState
import lornetia.LorneTiaLog
import videogallery.core.addAvailableListener
import videogallery.core.FelisVideoGallery
import java.util.Arrays
import java.util.ServiceConfigurationError

class MainActivityCreate(val activity: MainActivity, val savedState: Bundle?) : () -> Unit{

    override fun invoke() {

        activity.apply {
            performanceTracker.trace("ActivityDepInjection", MainActivityFunction0(this, 0))
            // The !! makes a layout without felis_main_view fail here, before immersive mode or
            // display obstructions are attached to it.
            mainView = findViewById<ConstraintLayout>(R.id.felis_main_view)!!
            window.takeSurface(null)
            // RGBX_8888 is a 32-bit format without alpha, so the window surface is opaque.
            val pixelFormat = PixelFormat.RGBX_8888
            window.setFormat(pixelFormat)
            val immersiveMode = immersiveMode
            val mainView = mainView
            immersiveMode.attach(mainView)
            ArgFunction1(0, this).also {
                largeScreenHandler.onCreate(it::invoke)
            }
            navigation.setContainer(findViewById<View>(R.id.felisNavigationPlaceholder) as ViewGroup)
            navigation.addResultCallback(
                this,
                hostBridge
            )
            NavigationHelper.attach(this, navigation, ViewFinder(6))
            val displayObstructions = displayObstructions
            displayObstructions.attachToView(mainView)
            val scope = lifecycleScope
            // Only the task-root instance starts the session, and only while anti-addiction is
            // absent or reports false. An existing third-party scene resumes its timing, a missing
            // scene becomes Gameplay, and any other scene is left alone.
            if (this.isTaskRoot) {
                val antiAddictionEnabled = FelisAntiAddiction.observeEnabled()
                if (antiAddictionEnabled == null || !antiAddictionEnabled.value) {
                    val session = ServiceLocator.session
                    session.start()
                    val scene = session.scene
                    scene?.let {
                        if (it.isThirdParty) {
                            session.resumeSceneTiming()
                        }
                    } ?: run {
                        session.scene = Session.Scene.Gameplay
                    }
                }
            }
            val antiAddictionEnabled = FelisAntiAddiction.observeEnabled()
            // This check runs for every instance, not only the task root; tracking is collected on
            // lifecycleScope, so it stops when the activity is destroyed.
            antiAddictionEnabled?.let {
                scope.launch { collectTrackingState(it) }
            }
            permissionsBinding.bind(this)
            start()
            val lorneTia = (this.lazyDisplayObstructions.value as MainActivityInjector)
                .getAuthComponent()
            getLoadingScreen().attach(this, lorneTia)
            val onReady = MultiActionFunction0(0, this)
            val isChina = lorneTia.privacyConsentRequired
            LorneTiaLog.log("Running onStart() (china: $isChina)...")
            // The heartbeat is switched to foreground only when privacy consent is not required;
            // onStart runs either way, with onReady as its callback.
            if (!isChina) {
                LorneTiaLog.log("Enable heartbeat")
                lorneTia.heartbeatTrigger.onForeground()
            }
            lorneTia.onStart(onReady)
            ReportingProvider.recordTaggedBreadcrumb(MainActivity.getLogMarker().name, "onCreate (native part)")

            val unit = Unit
            val iterator: Iterator<DialogCallback> = try {
                Arrays.asList(*arrayOf<DialogCallback>()).iterator()
            } catch (e: Throwable) {
                throw ServiceConfigurationError(e.message, e)
            }
            val services = ArrayList<DialogCallback>()
            // Each implementation found is loaded with Unit before it is kept. More than one
            // throws IllegalStateException, none leaves gameSession null, and onConfirm runs only
            // on the single one.
            while (iterator.hasNext()) {
                val service = iterator.next()
                service.load(unit)
                services.add(service)
            }
            if (services.size > 1) {
                throw IllegalStateException(
                    "Multiple implementations available when expecting only one for: '" +
                            DialogCallback::class.java.name + "'"
                )
            }
            val dialogCallback = services.firstOrNull()
            this.gameSession = dialogCallback
            dialogCallback?.onConfirm()

            val videoGalleryTracker: VideoGalleryTracker = FelisVideoGallery.tracker
            videoGalleryTracker.attachLifecycle(this.lifecycle)
            val listener = MainActivity.VideoGalleryReadyListener(this)
            FelisVideoGallery.scope.launch { addAvailableListener(activity, activity, listener) }
            // A non-null saved state means the activity was recreated. The CLEAR_TOP and
            // SINGLE_TOP intent is delivered to the running instance as a new intent instead of
            // stacking another copy, and then afterRestart runs.
            savedState?.let {
                val intent = android.content.Intent(this, this::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                ActivityUtils.afterRestart(this)
            }
            lifecycleScope.launch(block = BannerSafeAreaCoroutine(this)::run)
        }
    }
}
