/*
 * Runs a web-based compliance screen and relays its outcome to a ComplianceRendererListener. The
 * caller sets activity first. evaluate then loads the WebView through webViewManager, or only
 * pushes new data once loaded. show opens ComplianceWebViewActivity, deferring the launch to the
 * next resume while paused. The web app reports back through onShown, onResult and onClose, and
 * connectivity changes are passed on to its interface. cleanUp undoes the constructor's
 * registrations and resets the loaded, showing and listener state.
 */
package app.compliance2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.compliance.core.AppLogger
import app.compliance.persistence.JsonParser
import app.consent.EventForwarder
import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorData
import com.a11.compliance.core.data.internal.persistence.model.ReturnType
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import com.a11.compliance.core.networking.connectivity.ConnectivityObserver
import com.a11.compliance.core.renderer.ComplianceWebViewActivity
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

class ComplianceRendererController(
    private val jsonParser: JsonParser,
    private val sharedPreferencesDataProvider: SharedPreferencesDataProvider,
    private val webViewManager: ComplianceWebViewManager,
    private val connectivityObserver: ConnectivityObserver,
    private val context: Context
) : ComplianceActionHandler, WebAppListener, ConnectivityObserver.OnNetworkAvailableListener {

    private var listener: ComplianceRendererListener? = null
    /**
     * Must be assigned before evaluate, show or cleanUp run, or reading it throws; only a weak
     * reference is kept, so evaluate and show throw once the activity is collected.
     */
    lateinit var activity: WeakReference<Activity>
    /**
     * Set by show while paused and consumed by the next onActivityResumed.
     */
    private var launchPending = false
    private var isPaused = false
    /**
     * Chooses between a full WebView load and a data update in evaluate; false again after cleanUp
     * or a failed load.
     */
    private var isLoaded: Boolean = false
    /**
     * Keeps repeated show calls from launching the activity twice; onClose and cleanUp reset it.
     */
    private var isShowing = false
    /**
     * Target of forward; its presence also decides whether a declined consent finishes the
     * activity's affinity.
     */
    var activityHolder: EventForwarder? = null
    /**
     * The request code of the collection this controller serves.
     */
    val requestCodeHolder = AtomicInteger()


    /**
     * Registered on the Application, so pausing or resuming any activity flips isPaused, and a
     * pending launch starts from whichever activity resumes first.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            isPaused = false
            if (launchPending) {
                startComplianceActivity(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            isPaused = true
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    init {
        if (AppLogger.enabled) AppLogger.fileLogger.log(
            "[ComplianceRendererController] new instance"
        )
        // Both registrations last until cleanUp removes them.
        connectivityObserver.addListener(this)
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onClose() {
        isShowing = false
        listener?.onClose()
    }

    override fun onShown(screenId: String) {
        if (AppLogger.enabled) AppLogger.fileLogger.log("onScreenShown")
        listener?.onScreenShown(screenId)
        // The web app gets the current network state as soon as its screen appears, not only on
        // later change events.
        webViewManager.getWebAppInterface()
            ?.sendNetworkState(connectivityObserver.isNetworkAvailable())
    }

    override fun onResult(complianceModuleData: String) {
        if (AppLogger.enabled) AppLogger.fileLogger.log("onScreenResult")
        val data = jsonParser.fromJson(
            PreferenceCollectorData::class.java, complianceModuleData
        )
        val localStorage = data?.payload?.localStorage

        // A true flag saves the passed flag and continues, false tears down and returns, and an
        // absent flag skips both; a non-Boolean value fails the cast.
        val localStoragePIPLConsentValue = localStorage?.get("hasPIPLConsent")
        localStoragePIPLConsentValue?.let {
            if (localStoragePIPLConsentValue as Boolean) {
                sharedPreferencesDataProvider.saveValue(true, "O7Compliance_IsPrivacyConsentPassed")
            } else {
                // A declined consent tears everything down and returns; the listener is never
                // notified. The activity is taken before cleanUp clears it; it is the one the
                // consent form was shown over, so finishing its affinity closes the app.
                val refusedActivity = activity.get()
                cleanUp()
                activityHolder?.let { refusedActivity?.finishAffinity() }
                return
            }
        }

        // With no listener nothing happens, not even for invalid JSON; with one, a payload whose
        // localStorage holds hasPIPLConsent true and returnType success saves the flag, then
        // reaches onSuccess(data).
        listener?.run {
            when {
                data == null -> throw IllegalStateException("Received invalid json: '$complianceModuleData'")
                else -> when (data.returnType) {
                    null -> onError("returnType is null")
                    ReturnType.success -> onSuccess(data)
                    ReturnType.break_ -> onError(
                        data.failReason ?: "Break, silent fail"
                    )

                    ReturnType.failed -> onError(
                        data.failReason ?: "Failed"
                    )
                }.let {}
            }
        }
    }

    override fun cleanUp() {
        if (AppLogger.enabled) AppLogger.fileLogger.log("clean")
        if (AppLogger.enabled) AppLogger.fileLogger.log("[ComplianceRendererController] clean")
        // The interface is marked uninitialized before the manager destroys the WebView; with
        // isLoaded reset, the next evaluate performs a full load again.
        webViewManager.getWebAppInterface()?.initialized = false
        webViewManager.destroy()
        isLoaded = false
        isShowing = false
        listener = null
        (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        activity.clear()
        connectivityObserver.removeListener(this)
    }

    /**
     * Network callbacks pass true or false to the web app; with no interface the call is skipped.
     */
    override fun onNetworkAvailable() {
        webViewManager.getWebAppInterface()?.sendNetworkState(true)
    }


    override fun evaluate(
        url: String, json: String, listener: ComplianceRendererListener, showPrompt: Boolean
    ) {
        val activity = this.activity.get()
            ?: throw IllegalArgumentException("evaluate() was called and activity is not available")
        this.listener = listener
        if (AppLogger.enabled) AppLogger.fileLogger.log("evaluate - content = $url")
        // serialize to escape the characters, then strip the surrounding quotes
        val adaptedDataJson =
            jsonParser.toJson(String::class.java, json).removePrefix("\"").removeSuffix("\"")
        if (AppLogger.enabled) AppLogger.fileLogger.log("[ComplianceRendererController] evaluate")

        // adaptedDataJson is the escaped body, so an input {"a":1} becomes {\"a\":1} once the
        // serialized string's outer quotes are removed.
        if (isLoaded) {
            webViewManager.updateComplianceData(adaptedDataJson)
        } else {
            if (webViewManager.load(
                    activity = activity,
                    complianceModuleUrl = url,
                    complianceData = adaptedDataJson,
                    pluginListener = this,
                    showLoadingIndicator = showPrompt,
                    jsonParser = jsonParser
                )
            ) {
                isLoaded = true
            } else {
                // A failed load leaves isLoaded false, so a later evaluate tries to load again.
                listener.onError("Can't load WebView")
            }
        }
    }


    private fun startComplianceActivity(activity: Activity) {
        // Cleared first so a later resume does not launch a second time.
        launchPending = false
        val intent = Intent(activity, ComplianceWebViewActivity::class.java)
        activity.startActivity(intent)
        // Below Android 14 the transition is zeroed so the screen opens without animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            @Suppress("DEPRECATION") activity.overridePendingTransition(0, 0)
        }
    }

    override fun onNetworkLost() {
        webViewManager.getWebAppInterface()?.sendNetworkState(false)
    }


    /**
     * Resumes whoever waits on the consent form, if one was set.
     */
    override fun forward() {
        activityHolder?.forward()
    }

    override fun show() {
        val activity = this.activity.get()
            ?: throw IllegalArgumentException("show() was called and activity is not available")
        if (AppLogger.enabled) AppLogger.fileLogger.log("show")

        if (isShowing) {
            if (AppLogger.enabled) AppLogger.fileLogger.log("already showing")
            return
        }
        isShowing = true

        // While paused, the launch waits for onActivityResumed, which starts it from the resumed
        // activity.
        if (isPaused) {
            launchPending = true
        } else {
            startComplianceActivity(activity)
        }
    }

}
