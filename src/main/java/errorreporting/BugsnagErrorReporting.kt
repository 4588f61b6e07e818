package errorreporting

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.fragment.app.p_2
import com.bugsnag.android.Breadcrumb
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.k_2
import com.bugsnag.android.n_2
import com.bugsnag.android.x_2
import com.bugsnag.android.z1_2
import com.ixtenix.coloring.R
import d7.c_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import reporting.ReportListener
import reporting.ReportType
import java.util.Locale

class BugsnagErrorReporting : ReportListener {

    /**
     * Resolved from Koin on first access and then kept, including a null result when none is
     * registered, so every caller has to handle null.
     */
    internal val component: ErrorReportingComponent? by lazy {
        KoinJavaComponent.getKoin().getOrNull<ErrorReportingComponent>()
    }

    override fun load(arg: Any) {
        val c = arg as Context
        val launchTimeStart = SystemClock.elapsedRealtime()

        // Read the Bugsnag configuration from the manifest meta-data
        val configuration: x_2

        // Without readable manifest meta-data there is no configuration, so load fails here with
        // the cause attached.
        try {
            configuration = z1_2.c(
                c.packageManager.getApplicationInfo(
                    c.packageName,
                    PackageManager.GET_META_DATA
                ).metaData
            )
        } catch (exception: Exception) {
            throw IllegalStateException("Bugsnag is unable to read config from manifest.", exception)
        }

        // Load the native Bugsnag plugins
        try {
            val ndkLoader = c_2()
            c_2.c("Beginning load of %s...", "bugsnag-ndk")
            ndkLoader.b(c, "bugsnag-ndk")
            // Shares the try block with the NDK load, so it is skipped when that load throws.
            val anrLoader = c_2()
            c_2.c("Beginning load of %s...", "bugsnag-plugin-android-anr")
            anrLoader.b(c, "bugsnag-plugin-android-anr")
        } catch (t: Throwable) {
            // Loading failures are ignored
        }

        // Customize Bugsnag plugins core features from resources
        configuration.a.o.a =
            c.resources.getBoolean(R.bool.felis_error_reporting_bugsnag_report_anr)
        configuration.a.o.b =
            c.resources.getBoolean(R.bool.felis_error_reporting_bugsnag_report_ndk_crashes)
        configuration.a.o.c =
            c.resources.getBoolean(R.bool.felis_error_reporting_bugsnag_report_unhandled_exceptions)

        // Customize Bugsnag configuration properties from resources
        configuration.b(c.resources.getInteger(R.integer.felis_error_reporting_bugsnag_max_breadcrumbs))

        // Added to the configuration before the client is built from it below.
        val eventEnricher = BugsnagEventEnricher(this)
        val callbackState = configuration.a.c
        // The follow-up call runs only when add reports the enricher as newly added.
        if (callbackState.a.add(eventEnricher)) {
            callbackState.e.c()
        }

        // Start the client only once
        synchronized(k_2.a) {
            // Checked under the lock so concurrent loads create one client; later calls log a
            // warning and keep the first.
            if (k_2.b == null) {
                k_2.b = n_2(c, configuration)
            } else {
                k_2.c().q.g("Multiple Bugsnag.start calls detected. Ignoring.")
            }
        }

        // Taken before launching, so the recorded time covers only the synchronous setup above.
        val launchTimeEnd = SystemClock.elapsedRealtime()
        GlobalScope.launch(Dispatchers.Main) {

            component?.launchTimer?.recordElapsed(launchTimeEnd - launchTimeStart)

            component?.config?.observeConfig { it.loadReportingConfig()?.reportingId }?.e(
                FunctionObserver {
                    k_2.a("O7", "reportingId", it)
                }
            )
            component?.appSettings?.uid?.let {
                k_2.a("O7", "uid", it)
            }
            // Written even when the value is null, unlike uid and certificateFingerprint, which
            // are skipped.
            k_2.a(
                "O7",
                "isH",
                component?.config?.getUser()?.isH
            )

            component?.appSettings?.getCertificateFingerprint()?.let {
                // Add to each Bugsnag report custom meta data
                k_2.a("O7", "certificateFingerprint", it)
            }

            // Collected off the main thread
            withContext(Dispatchers.Default) {
                component?.appSettings?.getDeviceInfo()?.webViewInfo?.let {
                    k_2.a(
                        "O7", "webView",
                        mapOf(
                            "version" to it.version,
                            "package" to it.packageName
                        )
                    )
                }

                // Record whether the app is installed on the external storage
                k_2.a(
                    "O7", "installedOnSdCard",
                    c.applicationInfo.run {
                        // True only when the FLAG_EXTERNAL_STORAGE bit is set in flags.
                        flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE ==
                                ApplicationInfo.FLAG_EXTERNAL_STORAGE
                    }
                )
            }
        }
    }

    /**
     * Reports false when w is null.
     */
    override fun isEnabled(): Boolean = k_2.c().w?.b ?: false

    override fun reportBreadcrumb(message: String) {
        val client = k_2.c()
        if (message != null) {
            client.l.add(Breadcrumb(message, client.q))
        } else {
            client.d("leaveBreadcrumb")
        }
    }

    override fun onEvent(section: String, key: String, metadata: Any) {
        // Clear the previous value before adding the new one
        val client = k_2.c()
        // Removing the key, and the section once it is empty, before adding means the new value
        // replaces the old one.
        if (section != null && key != null) {
            val metadataState = client.b
            val sections = metadataState.a.a
            val values = sections[section]
            values?.remove(key)
            if (values == null || values.isEmpty()) {
                sections.remove(section)
            }
            metadataState.b(section, key)
        } else {
            client.d("clearMetadata")
        }
        k_2.a(section, key, metadata)
    }

    override fun onTypedEvent(
        message: String,
        metadata: Map<String, Any?>,
        type: ReportType
    ) {
        // Locale.ROOT keeps the uppercasing independent of the device language; valueOf throws
        // IllegalArgumentException when no constant has that name.
        k_2.c().c(
            BreadcrumbType.valueOf(type.toString().uppercase(Locale.ROOT)),
            message, metadata
        )
    }

    override fun onMetadataMessage(section: String, metadata: Map<String, Any?>) {
        // Clear the previous values before adding the new ones
        metadata.keys.forEach {
            val client = k_2.c()
            if (section != null && it != null) {
                val metadataState = client.b
                val sections = metadataState.a.a
                val values = sections[section]
                values?.remove(it)
                if (values == null || values.isEmpty()) {
                    sections.remove(section)
                }
                metadataState.b(section, it)
            } else {
                client.d("clearMetadata")
            }
        }
        k_2.c().a(section, metadata)
    }

    override fun onException(td: Throwable?, skipDefaultActivityReporting: Boolean, fragmentActivity: p_2) {
        // Intentionally does nothing
    }

    override fun onError(throwable: Throwable) {
        k_2.c().e(throwable, null)
    }
}
