package app.device

import advertising.AdvertisingIdInfo
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.info.AppBuildType

interface EnvironmentInfo {
    fun getDeviceModelName(): String
    fun getCountryCode(): String
    fun getBundleId(): String
    fun getAppBundleVersion(): String?
    fun getAppVersionName(): String
    fun getBackendAppId(): String
    fun getUserAgentName(): String
    fun getPlatform(): String

    fun getAndroidInstallerPackageName(): String
    fun getAppName(): String
    fun getAppToken(): String
    fun getPublisherId(): String
    fun getAppId(): String
    fun getAppFlavor(): String?
    fun getAppLanguage(): String
    fun getInternalStoragePath(): String
    fun getAdvertisingIdInfo(): AdvertisingIdInfo?
    fun getUid(): String?
    fun getBuildType(): AppBuildType
    fun getDeviceInfoProvider(): DeviceInfoProvider
    /**
     * Long, so a full longVersionCode from API 28 and later fits without truncation.
     */
    fun getAppVersionCode(): Long

    /**
     * These are suspend functions, so callers need a coroutine or another suspend function.
     */
    suspend fun fetchConfig(): Boolean
    suspend fun fetchCompliance(compliance: Compliance)
    suspend fun fetchAdvertisingId()

    interface Callback {
        fun onReady()
    }
}
