/*
 * Declares the device facts the app can read: manufacturer and model, screen and WebView details,
 * OS and SDK versions, CPU ABI, battery, RAM, time-zone offset and feature lookups. The display
 * scale is the only value that must be fetched for a given Activity.
 */
package app.device

import android.app.Activity
import com.ixtenix.felis.core.info.BatteryInfo
import com.ixtenix.felis.core.info.systemfeature.SystemFeature

interface DeviceInfoProvider {
    val manufacturer: String
    val model: String
    val screenProperties: ScreenProperties
    val webViewInfo: WebViewInfo?
    val osDescription: String
    val osVersion: String
    val cpuAbi: String
    val batteryInfo: BatteryInfo
    fun getSystemFeature(id: String): SystemFeature?
    val timeZoneOffset: Int
    val ramSize: Int
    fun getDisplayScale(activity: Activity): Float
    fun isFeatureSupported(id: String): Boolean
    val sdkVersion: Int
}
