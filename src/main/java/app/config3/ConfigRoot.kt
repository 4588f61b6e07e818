/*
 * Gathers the configuration sections into one immutable value. Ads, AntiAddiction and
 * GameWallConfig are imported from the felis core domain package. The other section types are not
 * imported, so they resolve from app.config3.
 */
package app.config3

import com.ixtenix.felis.core.config.domain.Ads
import com.ixtenix.felis.core.config.domain.AntiAddiction
import com.ixtenix.felis.core.config.domain.GameWallConfig

/**
 * generatedUid, userSupport, deviceInfo, nativeAppConfig, connectivityTest, antiAddiction and
 * gameWall are nullable, so readers must handle their absence.
 */
data class ConfigRoot(
    val timeStamp: Long,
    val generatedUid:String?,
    val externalApps:List<ExternalApp>,
    val serviceUrls:ServiceUrls,
    val userSupport: UserSupport?,
    val deviceInfo: DeviceInfo?,
    val nativeAppConfig:NativeAppConfig?,
    val analytics: Analytics,
    val ads: Ads,
    val general: General,
    val user:User,
    val videoGallery: VideoGallery,
    val debugInfo:DebugInfo,
    val connectivityTest: ConnectivityTest?,
    val antiAddiction: AntiAddiction?,
    val gameWall: GameWallConfig?
)
