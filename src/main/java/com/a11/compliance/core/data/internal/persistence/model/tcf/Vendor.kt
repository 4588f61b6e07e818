package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** A GVL vendor. */
@JsonClass(generateAdapter = true)
public data class Vendor(
  /** ID of the vendor. */
  @Json(name = "id")
  public val id: Int,
  /** The name of the vendor. */
  @Json(name = "name")
  public val name: String,
  /** List of purpose IDs for which the vendor asserts its legal ground for processing. */
  @Json(name = "purposes")
  public val purposes: List<Int> = emptyList(),
  /** List of purpose IDs for which the vendor uses legitimate interest as its legal basis. */
  @Json(name = "legIntPurposes")
  public val legitimateInterestPurposes: List<Int> = emptyList(),
  /** List of flexible purpose IDs of the vendor. */
  @Json(name = "flexiblePurposes")
  public val flexiblePurposes: List<Int> = emptyList(),
  /** List of special purpose IDs of the vendor. */
  @Json(name = "specialPurposes")
  public val specialPurposes: List<Int> = emptyList(),
  /** The date when the vendor was deleted (if relevant). */
  @Json(name = "deletedDate")
  public val deletedDate: String? = null,
  /** List of feature IDs used by the vendor. */
  @Json(name = "features")
  public val features: List<Int> = emptyList(),
  /** List of special feature IDs used by the vendor. */
  @Json(name = "specialFeatures")
  public val specialFeatures: List<Int> = emptyList(),
  /** Overflow options of the vendor. */
  @Json(name = "overflow")
  public val overflow: Overflow? = null,
  /** Maximum age of the vendor's cookies in seconds. */
  @Json(name = "cookieMaxAgeSeconds")
  public val cookieMaxAgeSeconds: Long? = null,
  /** Whether the vendor uses cookies. */
  @Json(name = "usesCookies")
  public val usesCookies: Boolean?,
  /** Whether the vendor uses cookie refresh. */
  @Json(name = "cookieRefresh")
  public val cookieRefresh: Boolean?,
  /** Whether the vendor uses non-cookie access. */
  @Json(name = "usesNonCookieAccess")
  public val usesNonCookieAccess: Boolean?,
  /** Contains information related to how long the vendor retains specific data. */
  @Json(name = "dataRetention")
  public val dataRetention: DataRetention? = null,
  /** Privacy and legitimate interest URLs of the vendor, per language. */
  @Json(name = "urls")
  public val urls: List<Url> = emptyList(),
  /** Indicates the data that the vendor processes. */
  @Json(name = "dataDeclaration")
  public val dataDeclaration: List<Int> = emptyList(),
  /** URL of the vendor's device storage disclosure file. */
  @Json(name = "deviceStorageDisclosureUrl")
  public val deviceStorageDisclosureUrl: String? = null,
)
