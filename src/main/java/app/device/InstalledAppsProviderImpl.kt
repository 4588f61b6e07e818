/*
 * Reports which installed apps have launcher activities whose package matches a trusted list, and
 * answers build-name and signature queries for a given package. Each public method moves its work
 * to the default dispatcher. getInstalledApps can first wait on the main dispatcher for a
 * compliance step before it touches the package manager. Packages are matched by substring against
 * built-in trusted packages plus a filter list from resources. Under one configuration value, a
 * second rule also admits apps by their Application class name.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.lazy.LogUtils
import app.util.ConcurrencyUtil
import app.util.getInstalledApplicationsCompat
import app.util.getPackageInfoCompat
import app.util.getSignatureHashes
import app.util.queryIntentActivitiesCompat
import com.ixtenix.coloring.R
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.info.InstalledAppsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.slf4j.MarkerFactory
import kotlin.coroutines.resume

internal class InstalledAppsProviderImpl(
    val context: Context,
    val compliance: Compliance,
    private val defaultDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
) : InstalledAppsProvider {

    @SuppressLint("QueryPermissionsNeeded")
    override suspend fun getInstalledApps(
        withJinke: Boolean,
        checkCompliance: Boolean,
    ) = withContext(defaultDispatcher) {
        // When requested, the rest of the query waits until WaitForComplianceCoroutine returns.
        // That call runs on the main dispatcher and is timed under the InstalledApps marker.
        if (checkCompliance) {
            ConcurrencyUtil.logExecutionTime(MarkerFactory.getMarker("InstalledApps"), "compliance") {
                withContext(mainDispatcher) { WaitForComplianceCoroutine(this@InstalledAppsProviderImpl)() }
            }
        }

        val packageManager = context.packageManager
        // Only activities that resolve for MAIN with LAUNCHER are listed, so apps without a
        // launcher entry never appear in the result.
        val intent = Intent().apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
        }

        val resolveInfoList = packageManager.queryIntentActivitiesCompat(intent)

        // withJinke picks the extended list instead of the base one.
        val trustedPackages: Collection<String> = if (withJinke) {
            TrustedPackages.extendedTrustedPackages
        } else {
            TrustedPackages.trustedPackages
        }

        // customFilters re-reads the string-array resource on every access; here it is read once
        // per call.
        val combinedTrustedPackages = trustedPackages + customFilters

        // True only when the felis_config_rest_id resource equals a fixed value. It enables the
        // second matching rule below.
        val isJinkeEnabled =
            "tencent" == context.getString(R.string.felis_config_rest_id)

        // The result holds one ApplicationInfo per matching launcher activity, so an app with two
        // launcher activities appears twice.
        resolveInfoList.mapNotNull { resolveInfo ->
            val activityInfo = resolveInfo.activityInfo

            val packageName = activityInfo.packageName
            when {
                // This is a substring match: a filter "com.foo" admits "com.foo.bar" and also
                // "org.com.foo".
                packageName.contains(combinedTrustedPackages) -> activityInfo.applicationInfo
                isJinkeEnabled -> {
                    // This checks applicationInfo.name, the Application class name, which may be
                    // null, not the package name.
                    val name = activityInfo.applicationInfo.name
                    if (name != null && name.startsWith("com.jinke")) {
                        activityInfo.applicationInfo
                    } else {
                        null
                    }
                }
                else -> null
            }

        }
    }

    override suspend fun getBuildName(packageName: String) = withContext(defaultDispatcher) {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfoCompat(packageName, PackageManager.GET_ACTIVITIES)
        // Null activities are logged and then fall through to the "google" default below.
        val activities = packageInfo.activities ?: run {
            LogUtils.getLogger().debug("No activities found")
            null
        }

        // A matching activity "com.ixtenix.identify.build.xyz" yields "xyz". When there are no
        // activities or none match, the result is "google".
        activities?.firstOrNull { activity ->
            activity.name.startsWith(O7_IDENTIFY_BUILD_PACKAGE_NAME)
        }?.name?.replace(O7_IDENTIFY_BUILD_PACKAGE_NAME, "") ?: "google"
    }

    override suspend fun getPackageSignature(packageName: String) = withContext(defaultDispatcher) {
        val packageManager = context.packageManager
        // The installed list is searched first, so an absent package returns null rather than an
        // empty signature string.
        val installed = packageManager.getInstalledApplicationsCompat(0).find {
            it.packageName == packageName
        }
        if (installed != null) {
            // Hashes are joined with "; ", so two hashes a and b give "a; b".
            getSignatureHashes(context, packageName)
                .joinToString("; ")
        } else {
            null
        }
    }

    private val customFilters: Array<String>
        get() = context.resources.getStringArray(R.array.felis_application_id_filters)

    /**
     * Returns true at the first entry that is a substring of the receiver; an empty collection
     * gives false.
     */
    private fun String.contains(packages: Iterable<String>, ): Boolean {
        packages.forEach {
            if (this.contains(it)) {
                return true
            }
        }

        return false
    }

    companion object {
        private const val O7_IDENTIFY_BUILD_PACKAGE_NAME = "com.ixtenix.identify.build."
    }
}
