/*
 * Top-level persisted record that joins the module config, the global vendor list and an optional
 * list of NonIabVendor entries under the short JSON keys cMC, gvl and nonIab; the first two
 * default to fresh instances.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.a11.compliance.core.data.internal.persistence.model.tcf.GlobalVendorList
import com.a11.compliance.core.data.internal.persistence.model.tcf.NonIabVendor
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ComplianceModuleData(
  @Json(name = "cMC") var config: ComplianceModuleConfig = ComplianceModuleConfig(),
  @Json(name = "gvl") var globalVendorList: GlobalVendorList = GlobalVendorList(),
  @Json(name = "nonIab") var nonIabVendorList: List<NonIabVendor>? = null,
)
