/*
 * Declares the app and environment values the rest of the code reads: identifiers, locale and
 * language, version and store data, plus a DeviceInfoProvider for device facts. Plain members are
 * read synchronously. First-launch detection, uid fetching and advertising-id encoding are suspend
 * functions, so they must be called from a coroutine.
 */
package app.device

import advertising.AdvertisingIdInfo
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.info.AppBuildType

interface EnvironmentInfo {
    val appId: String
    /**
     * Nullable, while fetchUid returns a non-null String.
     */
    val uid: String?
    val platform: String
    val countryCode: String
    val appLanguage: String
    val localeCode: String
    val internalStoragePath: String

    /**
     * A Long, so it can hold the full long version code that the supplier reads on API 28 and up.
     */
    val appVersionCode: Long

    /**
     * The installing store's package name, "unknown" when there is none.
     */
    val installerPackageName: String

    /**
     * The library version sent with the requests and the remote-config events.
     */
    val sdkVersion: String get() = "30.4.0"

    fun getAppVersion(): String
    fun getAppToken(): String
    fun getAppName(): String
    fun getPublisherId(): String
    fun getAppStoreGroup(): String
    fun getBundleId(): String
    fun getDeviceModel(): String
    fun getSessionTimeout(): Long
    fun getUserAgentName(): String
    fun getAppBuildType(): AppBuildType
    fun getAdvertisingId(): String?
    fun getAdvertisingIdInfo(): AdvertisingIdInfo?
    fun getCertificateFingerprint(): String?
    fun getDeviceInfo(): DeviceInfoProvider

    suspend fun isFirstLaunch(): Boolean
    suspend fun fetchUid(): String
    /**
     * Takes a Compliance instance, and the result may be null.
     */
    suspend fun getEncodedAdvertisingId(compliance: Compliance): String?
}
