package app.device

import android.app.Activity
import com.ixtenix.felis.core.info.BatteryInfo
import com.ixtenix.felis.core.info.systemfeature.SystemFeature

/**
 * Read-only view of device and app details. Nullable members let implementations report an absent
 * WebView or unknown feature.
 */
interface DeviceInfoProvider {
    val appVersionCode: Int
    val manufacturer: String
    val model: String
    fun getDisplayScale(activity: Activity): Float
    val deviceModel: String
    val osVersion: String
    val screenProperties: ScreenProperties
    val webViewInfo: WebViewInfo?
    val locale: String
    val country: String
    val batteryInfo: BatteryInfo
    fun getSystemFeature(name: String): SystemFeature?
    val cpuCount: Int
    val ramSize: Int
    fun getRefreshRate(activity: Activity): Float
    fun hasPermission(permission: String): Boolean
    val timeZone: String
}
