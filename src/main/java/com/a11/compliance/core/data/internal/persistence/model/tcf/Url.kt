package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property defaults to null, so an empty object yields an empty Url.
 */
@JsonClass(generateAdapter = true)
public data class Url(
  /** Language code of the URLs. */
  @Json(name = "langId")
  public val langId: String? = null,
  /** Privacy policy of the vendor. */
  @Json(name = "privacy")
  public val privacy: String? = null,
  /** The vendor's legitimate interest disclosure URL. */
  @Json(name = "legIntClaim")
  public val legIntClaim: String? = null,
)
