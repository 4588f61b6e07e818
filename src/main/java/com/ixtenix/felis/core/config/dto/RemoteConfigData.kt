/*
 * Describes the JSON payload of the remote configuration as one immutable Moshi data class,
 * nesting further data types for sections such as service discovery, ads and privacy. Each
 * property reads from the short key named in its @Json annotation, so a renamed backend key must
 * be changed there rather than in the Kotlin name. Every property is nullable and defaults to
 * null, so a response that leaves out any key still parses and callers must handle the missing
 * section.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter for this class at build time from this annotation. Keys are matched
 * case-sensitively, which is why "pC" and "pc" fill two different properties.
 */
@JsonClass(generateAdapter = true)
data class RemoteConfigData(
    @Json(name = "THIS_IS_A_BACKEND_OVERRIDDEN_GRID")
    val backendOverriddenGrid: String? = null,
    @Json(name = "gts")
    val gtsTime: Long? = null,
    @Json(name = "eAs")
    val externalApps: List<ExternalAppData>? = null,
    @Json(name = "sDL")
    val serviceDiscovery: ServiceDiscoveryData? = null,
    @Json(name ="generatedUid")
    val generatedUid: String? = null,
    @Json(name ="clientCountryCode")
    val clientCountryCode: String? = null,
    @Json(name = "uSD")
    val userSupport: UserSupportData? = null,
    @Json(name = "dI")
    val deviceInfo: DeviceInfoData? = null,
    @Json(name = "nUB")
    val nativePrivacyPolicyBanner: NativePrivacyPolicyBannerData? = null,
    @Json(name ="updateUrl")
    val updateUrl: String? = null,
    @Json(name ="updateTitle")
    val updateTitle: String? = null,
    @Json(name ="updateAction")
    val updateAction: String? = null,
    @Json(name ="ad")
    val ad: Ad? = null,
    @Json(name ="activeEventGroups")
    val activeEventGroups: List<String>? = null,
    @Json(name ="reportingId")
    val reportingId: String? = null,
    @Json(name ="firstInstall")
    val firstInstall: Boolean? = null,
    @Json(name ="uD")
    val userData: UserData? = null,
    @Json(name ="h")
    val isH: Boolean? = null,
    @Json(name = "vGU")
    val videoGalleryUrl: String? = null,
    @Json(name = "ext")
    val ext: Ext? = null,
    @Json(name = "cT")
    val connectivityTest: ConnectivityTestData? = null,
    @Json(name = "dGC")
    val debugGridConfig: DebugGridConfigData? = null,
    @Json(name = "aAGC")
    val antiAddiction: AntiAddictionData? = null,
    @Json(name = "rNP")
    val receiptNotifyProvider: String? = null,
    @Json(name = "pC")
    val privacyConfiguration: PrivacyConfigurationData? = null,
    @Json(name = "pc")
    val promoData: PromoData? = null,
)
