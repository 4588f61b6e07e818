/*
 * Shows a splash screen that plays a Lottie animation, with optional audio, and then opens the
 * screen a subclass supplies. onCreate first decides whether this instance should run at all. A
 * new-document launch is restarted through the package's launcher intent, and an instance that is
 * not the task root is closed. Only the task-root path inflates the view and looks up the raw
 * resources. Each onStart starts the animation on the main dispatcher, and each onStop cancels it.
 * When the animation ends, launchNextScreen runs; it is deferred through finishPending until
 * onResume if the activity is not resumed. The MediaPlayer is created and released on the
 * application dispatcher and is started by the animator listener.
 */
package splash

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.ixtenix.coloring.R
import compat.CompatActivity
import app.component2.AppComponent
import analytics4.AnalyticsEvent
import dialog2.ImmersiveController
import dialog2.SystemBarsUtils
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import largescreen.ActivityLifecycleOrientationResolverFactory
import app.largescreen.LargeScreenActivityHandler
import felis.component.ServiceLocator
import app.lazy.LogUtils
import reporting.ErrorReporter
import app.util.AppStoreGroups

@SuppressLint("CustomSplashScreen")
abstract class BaseSplashActivity : CompatActivity() {

    companion object {
        /**
         * Zero doubles as "not found" for the resource ids, since getIdentifier returns 0 for a
         * missing resource.
         */
        const val INITIAL_VALUE = 0

        /**
         * The orientation setter that the large-screen handler calls (also DispatchingFunction
         * case 1); returns Unit as that function's result.
         */
        @JvmStatic
        fun requestOrientation(activity: BaseSplashActivity, orientation: Int): Any {
            activity.requestedOrientation = orientation
            return Unit
        }
    }

    /**
     * The orientation callback handed to the provider goes straight to the superclass setter.
     */
    protected val lifecycleDelegate = LargeScreenActivityHandler(
        provider = ActivityLifecycleOrientationResolverFactory.provider.create(this) {
            super.setRequestedOrientation(it)
        },
        activity = this,
        scope = lifecycleScope
    )

    private val contentHelper = ImmersiveController(this)
    private val splashHelper = SplashHelper()
    private var retryCount = INITIAL_VALUE

    private var animationResId = INITIAL_VALUE
    private var audioResId = INITIAL_VALUE

    /**
     * Non-null only while the player is still being prepared; the coroutine clears it itself when
     * it finishes.
     */
    private var audioJob: Deferred<Unit>? = null
    private var audioPlayer: MediaPlayer? = null
    private var animationJob: Job? = null

    /**
     * Set in onResume and cleared in onPause; launchNextScreen reads it to decide whether to
     * navigate now or later.
     */
    private var resumed = false
    /**
     * Set when navigation is requested while not resumed, and consumed by the next onResume.
     */
    private var finishPending = false

    /**
     * Assigned only on the task-root path of onCreate. The other paths call finish there, so
     * Android skips onStart and the animation code never reads it.
     */
    private lateinit var animationView: LottieAnimationView

    /**
     * Destination of launchNextScreen; called once for each call of it that passes the resumed
     * check.
     */
    abstract fun createNextIntent(): Intent

    @SuppressLint("DiscouragedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val analytics = ServiceLocator.analytics

        // Nonzero bit test: the activity was started as its own document task, so that task is
        // removed and the app's launcher entry is started instead.
        if (intent.flags and Intent.FLAG_ACTIVITY_NEW_DOCUMENT != 0) {

            finishAndRemoveTask()

            // Throws if the package declares no launcher activity.
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)!!

            launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )

            startActivity(launchIntent)

            // Suppresses the transition; the call is deprecated from API 34, so it is made only
            // below that.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                @Suppress("DEPRECATION")
                overridePendingTransition(0, 0)
            }

            LogUtils.getLogger().debug(
                LoggingTag.TAG,
                "Activity has FLAG_ACTIVITY_NEW_DOCUMENT flag, finishing and removing task and re-launching with CLEAR_TOP and SINGLE_TOP flags"
            )

            analytics.logEvent(AnalyticsEvent("splash", "NEW_DOCUMENT"))

        } else if (!isTaskRoot) {

            // Another activity already sits below this one in the task, so this duplicate closes.
            finish()

            // Used only for logging; the null-safe chain makes the log show null when no task info
            // is available.
            val taskInfo = (getSystemService(ACTIVITY_SERVICE) as ActivityManager)
                .appTasks
                .firstOrNull()
                ?.taskInfo

            val rootParts = taskInfo?.let {
                Pair(it.baseActivity?.className, it.topActivity?.className)
            }

            LogUtils.getLogger().debug(
                LoggingTag.TAG,
                "Activity is not task root and OS didn't set FLAG_ACTIVITY_NEW_DOCUMENT flag, exiting. Task base activity: ${rootParts?.first}, top activity: ${rootParts?.second}"
            )

            analytics.logEvent(
                AnalyticsEvent("splash", "NOT_TASK_ROOT",
                    param1 = rootParts?.first,
                    param2 = rootParts?.second
                )
            )

        } else {

            setContentView(R.layout.activity_splash)

            animationView = findViewById<LottieAnimationView>(R.id.animation)!!

            // A value of 0 makes runAnimation skip straight to the next screen.
            animationResId =
                resources.getIdentifier(
                    "felis_splash_screen_lottie_animation",
                    "raw",
                    packageName
                )

            audioResId =
                resources.getIdentifier(
                    "felis_splash_screen_audio",
                    "raw",
                    packageName
                )

            // Audio is prepared only when the resource exists. Running in lifecycleScope means
            // destruction cancels it, which prepareAudioPlayer detects through isActive.
            if (audioResId != 0) {
                audioJob = lifecycleScope.async {
                    prepareAudioPlayer()
                    audioJob = null
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // These Android 13 models skip the splash screen exit animation listener
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU && Build.MODEL in arrayOf(
                        "CPH2325",
                        "CPH2219",
                        "SM-A032F",
                        "SM-A032M",
                        "RMX3710",
                        "RMX3195",
                        "moto g13",
                        "moto g23"
                    )
                ) {
                    LogUtils.getLogger().debug(
                        LoggingTag.TAG,
                        "[WORKAROUND] Skipping setting OnExitAnimationListener for splash screen"
                    )
                } else {
                    splashScreen.setOnExitAnimationListener(SplashExitAnimationListener())
                }
            }

            val contentView = findViewById<View>(R.id.root_view)!!

            // Attaching here gives contentHelper the view that SystemBarsUtils later applies to in
            // onResume and on focus.
            contentHelper.attach(contentView)

            lifecycleDelegate.onCreate({ requestOrientation(this, it) })

            // The posted runnables capture the application context and helper, not the activity.
            val applicationContext = applicationContext
            val helper = splashHelper

            if (!AppStoreGroups.isChinaGeneral(applicationContext)) {
                // Posted to the main looper, so the preloads run after onCreate returns rather
                // than inside it.
                Handler(Looper.getMainLooper()).post {
                    helper.preloadGoogleConsent(applicationContext)
                }

                Handler(Looper.getMainLooper()).post {
                    helper.preloadAndRegisterPushTemplates(applicationContext)
                }
            }

            ErrorReporter.recordEvent(
                "O7",
                "animatedSplashScreenShown",
                true
            )

            // Returning skips the "already running" logging that both finishing branches fall
            // through to.
            return
        }

        // Reached by both the NEW_DOCUMENT and the not-task-root paths.
        LogUtils.getLogger().debug(
            LoggingTag.TAG,
            "onCreate (engine part) - finishing immediately, already running"
        )

        ErrorReporter.recordTaggedBreadcrumb(
            LoggingTag.TAG.name,
            "onCreate (engine part) - finishing immediately, already running"
        )
    }

    final override fun onPause() {
        super.onPause()
        resumed = false
    }

    final override fun onDestroy() {
        super.onDestroy()

        // GlobalScope is used because lifecycleScope is cancelled on destroy and would drop the
        // release.
        audioPlayer?.let { player ->
            GlobalScope.launch(
                AppComponent.getInstance().getApplicationDispatcher()
            ) {
                player.release()
                audioPlayer = null
            }
        }
    }

    final override fun onResume() {
        super.onResume()

        resumed = true

        SystemBarsUtils.applyToActivity(
            contentHelper.activity,
            contentHelper.contentView
        )

        if (finishPending) {
            LogUtils.getLogger().debug(
                LoggingTag.TAG,
                "onResume: calling pending finish."
            )

            // Cleared before posting, so a second onResume before the post runs cannot launch
            // twice.
            finishPending = false

            // Posted so navigation happens after onResume has fully returned.
            Handler(Looper.getMainLooper()).post {
                LogUtils.getLogger().debug(
                    LoggingTag.TAG,
                    "onResume: calling post pending finish."
                )

                launchNextScreen()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        LogUtils.getLogger().debug(
            LoggingTag.TAG,
            "onNewIntent: $intent"
        )

        // Replaces the stored intent, so later intent reads see the newest one.
        setIntent(intent)
    }

    final override fun onStart() {
        super.onStart()

        // The job nulls itself on completion, so stopAnimation only cancels a start that is still
        // pending.
        animationJob =
            lifecycleScope.launch {
                startAnimation()
                animationJob = null
            }
    }

    final override fun onStop() {
        super.onStop()

        // stopAnimation runs as a coroutine in lifecycleScope, on the main dispatcher.
        lifecycleScope.launch {
            stopAnimation()
        }
    }

    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            SystemBarsUtils.applyToActivity(
                contentHelper.activity,
                contentHelper.contentView
            )
        }
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        // Logs the orientation before the superclass applies the new configuration.
        lifecycleDelegate.logOrientation("onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Example: the animation ends while the app is in the background, so resumed is false and
     * finishPending becomes true. The next onResume posts a call here, which then starts the next
     * intent and finishes.
     */
    fun launchNextScreen() {
        if (!resumed) {
            LogUtils.getLogger().debug(
                LoggingTag.TAG,
                "launchNextScreen: Will call finish on Activity later"
            )

            finishPending = true
            return
        }

        LogUtils.getLogger().debug(
            LoggingTag.TAG,
            "launchNextScreen: Called finish on Activity."
        )

        startActivity(createNextIntent())
        finish()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

    /**
     * MediaPlayer.create returns null on failure. audioPlayer then stays null, and every later ?.
     * use skips audio.
     */
    private suspend fun prepareAudioPlayer() {
        withContext(
            AppComponent.getInstance().getApplicationDispatcher()
        ) {
            LogUtils.getLogger().debug(
                LoggingTag.TAG,
                "[AUDIO] Creating MediaPlayer to play Splash Screen audio"
            )

            audioPlayer = MediaPlayer.create(
                this@BaseSplashActivity,
                audioResId
            )?.apply {
                isLooping = false
            }

            // isActive is false if the activity was destroyed during creation, so the new player
            // is released at once.
            if (isActive) {
                LogUtils.getLogger().debug(
                    LoggingTag.TAG,
                    "[AUDIO] Created MediaPlayer to play Splash Screen audio"
                )
            } else {
                LogUtils.getLogger().debug(
                    LoggingTag.TAG,
                    "[AUDIO] Will release MediaPlayer to play Splash Screen audio"
                )

                releaseAudioPlayer()
            }
        }
    }

    private fun releaseAudioPlayer() {
        audioPlayer?.let { player ->
            GlobalScope.launch(
                AppComponent.getInstance().getApplicationDispatcher()
            ) {
                player.release()
                audioPlayer = null
            }
        }
    }

    private suspend fun startAnimation() {
        // Forced onto the main thread because it touches the view.
        withContext(Dispatchers.Main) {
            runAnimation()
        }
    }

    private fun stopAnimation() {
        LogUtils.getLogger().debug(
            LoggingTag.TAG,
            "[ANIM] Stopping animation"
        )

        animationJob?.cancel()
        animationJob = null

        // The view is touched only when an animation resource was found.
        if (animationResId > 0) {
            animationView.cancelAnimation()
        }
    }

    private fun runAnimation() {
        LogUtils.getLogger().debug(
            LoggingTag.TAG,
            "[ANIM] Starting animation"
        )

        if (animationResId > 0) {
            with(animationView) {
                // The listener is added on every run and is removed only in onAnimationCancel.
                addAnimatorListener(animatorListener)
                setAnimation(animationResId)
                playAnimation()
            }
        } else {
            LogUtils.getLogger().debug(
                LoggingTag.TAG,
                "[ANIM] Cannot find animation to play. Going to next screen."
            )

            launchNextScreen()
        }
    }

    private val animatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            LogUtils.getLogger().debug(
                LoggingTag.TAG,
                "[ANIM] Animation started!"
            )

            // Audio starts with the animation; if preparation has not finished, the animation
            // plays without sound.
            audioPlayer?.start()
        }

        override fun onAnimationEnd(animation: Animator) {
            LogUtils.getLogger().debug(
                LoggingTag.TAG,
                "[ANIM] Animation ended"
            )

            launchNextScreen()
        }

        override fun onAnimationCancel(animation: Animator) {
            LogUtils.getLogger().debug(
                LoggingTag.TAG,
                "[ANIM] Animation cancelled"
            )

            // Pausing and rewinding lets a later onStart replay the audio from the start together
            // with the animation.
            audioPlayer?.let { player ->
                if (player.isPlaying) {
                    player.pause()
                }
                player.seekTo(0)
            }

            // Removing itself keeps a later onStart, which adds the listener again, from
            // registering it twice after a cancel.
            animationView.removeAnimatorListener(this)
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }
}
