/*
 * Reads device and platform facts for DeviceInfoProvider from Build constants, system services and
 * a Context taken from contextProvider each time one is needed. Most members are getters that
 * recompute on every read, so screen, battery and WebView data reflect the moment of the call;
 * only ramSize is cached after its first read. The WebView lookup tries public APIs first and then
 * hidden platform classes through reflection, and reflection or missing-package failures there
 * give null instead of an exception. Feature checks use PackageManager flags or the injected
 * systemFeatures list.
 */
package app.device

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.os.BatteryManager
import android.os.Build
import android.webkit.WebView
import app.util.getDisplay2 as getDisplayCompat
import com.ixtenix.felis.core.info.BatteryInfo
import com.ixtenix.felis.core.info.systemfeature.SystemFeature
import java.util.Date
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.roundToInt
import dagger.Lazy

class DeviceInfoImpl(
    private val contextProvider: Lazy<Context>,
    private val systemFeatures: List<SystemFeature>,
) : DeviceInfoProvider {

    override val manufacturer: String
        get() = Build.MANUFACTURER

    override val model: String
        get() = Build.MODEL

    override val screenProperties: ScreenProperties
        get() {
            val context = contextProvider.get()
            val displayMetrics = context.resources.displayMetrics
            val configuration = context.resources.configuration
            // Masking screenLayout keeps only the size bucket, which is passed on unchanged as
            // sizeCategory.
            val layoutSize = configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

            // Width and height are always given in portrait terms. Any orientation other than
            // portrait, undefined included, swaps them, so landscape metrics of 2400x1080 become
            // width 1080 and height 2400.
            return if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ScreenProperties(
                    width = displayMetrics.widthPixels,
                    height = displayMetrics.heightPixels,
                    sizeCategory = layoutSize,
                    density = displayMetrics.densityDpi
                )
            } else {
                ScreenProperties(
                    width = displayMetrics.heightPixels,
                    height = displayMetrics.widthPixels,
                    sizeCategory = layoutSize,
                    density = displayMetrics.densityDpi
                )
            }
        }

    override val webViewInfo: WebViewInfo?
        get() {
            val context = contextProvider.get()
            // First attempt: on API 26 and up the public WebView.getCurrentWebViewPackage, below
            // that the already loaded package read through reflection. Either may give null, and a
            // reflection failure is also turned into null, so the fallback after the elvis runs in
            // all those cases.
            val packageInfo = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WebView.getCurrentWebViewPackage()
                } else {
                    getLoadedWebViewPackageInfo()
                }
            } catch (e: ReflectiveOperationException) {
                null
            } ?: try {
                // No WebView loaded yet, ask the platform which WebView package it would use
                val packageName = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    @Suppress("PrivateApi")
                    val webviewFactory = Class.forName("android.webkit.WebViewFactory")
                    val method = webviewFactory.getMethod("getWebViewPackageName")
                    method.invoke(null) as String?
                } else {
                    @Suppress("PrivateApi")
                    val webviewUpdateService = Class.forName("android.webkit.WebViewUpdateService")
                    val method = webviewUpdateService.getMethod("getCurrentWebViewPackageName")
                    method.invoke(null) as String?
                }

                // The name is resolved with flags 0. A package that is not installed throws
                // NameNotFoundException, which is caught below and mapped to null.
                if (packageName != null) {
                    context.packageManager.getPackageInfo(packageName, 0)
                } else {
                    null
                }
            } catch (e: ReflectiveOperationException) {
                null
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }

            // Only packageName and versionName are kept. When every path gives null, the result is
            // a null WebViewInfo.
            return packageInfo?.let {
                WebViewInfo(
                    packageName = it.packageName,
                    versionName = it.versionName,
                )
            }
        }

    /**
     * Exceptions are not caught here; they reach the ReflectiveOperationException handler in
     * webViewInfo.
     */
    @Suppress("PrivateApi")
    private fun getLoadedWebViewPackageInfo(): PackageInfo? =
        Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo").invoke(null) as PackageInfo?

    override val osDescription: String
        get() = "Android OS ${Build.VERSION.RELEASE} / API-${Build.VERSION.SDK_INT} (${Build.ID}/${Build.VERSION.INCREMENTAL})"

    override val osVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * Takes the first entry of SUPPORTED_ABIS, the ABI the platform lists first by preference.
     */
    override val cpuAbi: String
        get() = Build.SUPPORTED_ABIS[0]

    override val batteryInfo: BatteryInfo
        get() {
            // Registering a null receiver for the sticky battery broadcast only returns its last
            // Intent, and nothing stays registered. A null Intent leaves level 0 and charging
            // false.
            val intent = contextProvider.get().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            var batteryPct = 0f
            var isCharging = false
            if (intent != null) {
                val rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)

                // Level over scale times 100, for example level 45 with scale 50 gives 90.0, which
                // rounds to 90. If either extra is missing (-1), the level is 0.
                batteryPct =
                    if ((rawLevel != -1) && (scale != -1)) {
                        rawLevel.toFloat() / scale * 100.0f
                    } else {
                        0.0f
                    }
                // A full battery counts as charging as well.
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            }

            return BatteryInfo(
                level = batteryPct.roundToInt(),
                charging = isCharging,
            )
        }

    /**
     * Linear search; with duplicate ids the first match wins, and no match gives null.
     */
    override fun getSystemFeature(id: String): SystemFeature? =
        systemFeatures.find { it.id == id }

    /**
     * Offset from UTC in milliseconds for the current instant, so daylight saving is included. For
     * example, UTC+2 gives 7200000.
     */
    override val timeZoneOffset: Int
        get() = TimeZone.getDefault().getOffset(Date().time)

    /**
     * Computed once on first read. totalMem in bytes divided by 1048576 gives whole mebibytes,
     * truncated, so 3999000000 bytes gives 3813.
     */
    override val ramSize: Int by lazy {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = contextProvider.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        (memoryInfo.totalMem / (1024 * 1024)).toInt()
    }

    // Ratio between the display mode's physical resolution and the current real size
    override fun getDisplayScale(activity: Activity): Float {
        val display = activity.getDisplayCompat()
        val mode = display.mode
        // Comparing the longer sides makes the result independent of rotation.
        val modeMax = max(mode.physicalWidth, mode.physicalHeight)
        val displaySize = Point()
        display.getRealSize(displaySize)
        val displayMax = max(displaySize.x, displaySize.y)
        // If the mode is no larger than the real size, the scale is 1. Otherwise it is the ratio
        // of the longer sides, so a mode long side of 3200 against a real 2400 gives about 1.333.
        return if (modeMax <= displayMax) {
            1.0f
        } else {
            modeMax.toFloat() / displayMax
        }
    }

    /**
     * Four ids map to PackageManager hardware feature flags. "vibrate" defers to the injected
     * feature list and is false when no feature has that id. Any other id gives false.
     */
    override fun isFeatureSupported(id: String): Boolean =
        when (id) {
            "accelerometer" -> contextProvider.get().packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
            "camera" -> contextProvider.get().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
            "gyroscope" -> contextProvider.get().packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
            "microphone" -> contextProvider.get().packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
            "vibrate" -> getSystemFeature("vibrate")?.isSupported() ?: false

            else -> false
        }

    /**
     * The platform API level as an Int, unlike EnvironmentInfo.sdkVersion, which is a library
     * version string.
     */
    override val sdkVersion: Int
        get() = Build.VERSION.SDK_INT
}
