/*
 * Connects the app's reporting interface to the Bugsnag client. load builds the configuration from
 * manifest meta-data and resource values, then tries to load the native plugins. It registers a
 * BugsnagEventEnricher, starts the client, and then adds metadata from the optional
 * ErrorReportingComponent on the main thread. The other overrides pass breadcrumbs, metadata and
 * errors to Bugsnag's static API, and isEnabled reports whether the client has started.
 */
package errorreporting

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Configuration
import com.ixtenix.coloring.R
import com.getkeepsafe.relinker.ReLinker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext
import reporting.ReportListener
import reporting.ReportType
import java.util.Locale

class BugsnagErrorReporting : ReportListener {

    /**
     * Looked up in Koin's global container on first access and then cached, including a null
     * result when no Koin application is running or no binding exists; BugsnagEventEnricher reads
     * it through this property too.
     */
    internal val component: ErrorReportingComponent? by lazy {
        GlobalContext.getOrNull()?.getOrNull<ErrorReportingComponent>()
    }

    override fun load(arg: Context) {
        val c = arg as Context
        // Taken before the manifest read, so the recorded launch time covers config loading,
        // native library loading and client start.
        val launchTimeStart = SystemClock.elapsedRealtime()

        // Read the Bugsnag configuration from the manifest meta-data
        val configuration: Configuration

        try {
            configuration = Configuration.load(c)
        } catch (exception: Exception) {
            // A missing or unreadable manifest config ends load here, before the client is
            // started.
            throw IllegalStateException("Bugsnag is unable to read config from manifest.", exception)
        }

        // Load the native Bugsnag plugins
        try {
            ReLinker.loadLibrary(c, "bugsnag-ndk")
            ReLinker.loadLibrary(c, "bugsnag-plugin-android-anr")
        } catch (t: Throwable) {
            // Loading failures are ignored
        }

        // Customize Bugsnag plugins core features from resources
        configuration.enabledErrorTypes.anrs =
            c.resources.getBoolean(R.bool.felis_error_reporting_bugsnag_report_anr)
        configuration.enabledErrorTypes.ndkCrashes =
            c.resources.getBoolean(R.bool.felis_error_reporting_bugsnag_report_ndk_crashes)
        configuration.enabledErrorTypes.unhandledExceptions =
            c.resources.getBoolean(R.bool.felis_error_reporting_bugsnag_report_unhandled_exceptions)

        // Customize Bugsnag configuration properties from resources
        configuration.maxBreadcrumbs = c.resources.getInteger(R.integer.felis_error_reporting_bugsnag_max_breadcrumbs)

        // Registered before start so every captured event passes through the enricher, which gets
        // this instance to reach the same component.
        val eventEnricher = BugsnagEventEnricher(this)
        configuration.addOnError(eventEnricher)

        // Start the client only once; later calls keep the first.
        Bugsnag.start(c, configuration)

        val launchTimeEnd = SystemClock.elapsedRealtime()
        // Launched without waiting, so load returns before these metadata entries exist, and
        // events captured in between lack them.
        GlobalScope.launch(Dispatchers.Main) {

            // Monotonic milliseconds; for example, a start of 1000 and an end of 1250 record 250.
            component?.launchTimer?.recordElapsed(launchTimeEnd - launchTimeStart)

            // The observer stays registered for good and re-adds reportingId each time that value
            // changes.
            component?.config?.observeConfig { it.getAnalytics()?.reportingId }?.observeForever(
                FunctionObserver {
                    Bugsnag.addMetadata("O7", "reportingId", it)
                }
            )
            component?.appSettings?.uid?.let {
                Bugsnag.addMetadata("O7", "uid", it)
            }
            // Always added; the value is null when the component, the user or the field is
            // missing.
            Bugsnag.addMetadata(
                "O7",
                "isH",
                component?.config?.getUser()?.isH
            )

            component?.appSettings?.getCertificateFingerprint()?.let {
                // Add to each Bugsnag report custom meta data
                Bugsnag.addMetadata("O7", "certificateFingerprint", it)
            }

            // Collected off the main thread
            withContext(Dispatchers.Default) {
                // Added as a two-key map, and only when the device info carries WebView details.
                component?.appSettings?.getDeviceInfo()?.webViewInfo?.let {
                    Bugsnag.addMetadata(
                        "O7", "webView",
                        mapOf(
                            "version" to it.versionName,
                            "package" to it.packageName
                        )
                    )
                }

                // Record whether the app is installed on the external storage
                Bugsnag.addMetadata(
                    "O7", "installedOnSdCard",
                    c.applicationInfo.run {
                        // True only when the FLAG_EXTERNAL_STORAGE bit is set in the application
                        // flags.
                        flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE ==
                                ApplicationInfo.FLAG_EXTERNAL_STORAGE
                    }
                )
            }
        }
    }

    override fun isEnabled(): Boolean = Bugsnag.isStarted()

    override fun reportBreadcrumb(message: String) {
        Bugsnag.leaveBreadcrumb(message)
    }

    override fun onEvent(section: String, key: String, metadata: Any) {
        // Clear the previous value before adding the new one
        Bugsnag.clearMetadata(section, key)
        Bugsnag.addMetadata(section, key, metadata)
    }

    override fun onTypedEvent(
        message: String,
        metadata: Map<String, Any>,
        type: ReportType
    ) {
        // The type's text is upper-cased with the root locale to match a BreadcrumbType constant,
        // so a type printing as "log" becomes LOG; a name with no matching constant makes valueOf
        // throw IllegalArgumentException.
        Bugsnag.leaveBreadcrumb(
            message, metadata,
            BreadcrumbType.valueOf(type.toString().uppercase(Locale.ROOT))
        )
    }

    override fun onMetadataMessage(section: String, metadata: Map<String, Any>) {
        // Clear the previous values before adding the new ones
        metadata.keys.forEach {
            // Only the keys in the new map are cleared; other keys in that section stay.
            Bugsnag.clearMetadata(section, it)
        }
        Bugsnag.addMetadata(section, metadata)
    }

    override fun onException(td: Throwable?, skipDefaultActivityReporting: Boolean, fragmentActivity: FragmentActivity) {
        // Intentionally does nothing
    }

    override fun onError(throwable: Throwable) {
        // Sent as a handled event, so the enricher runs but does not pause the session.
        Bugsnag.notify(throwable)
    }
}
