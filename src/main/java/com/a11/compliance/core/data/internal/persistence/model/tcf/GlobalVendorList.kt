/*
 * Holds a parsed global vendor list as an immutable data class, with each property bound to the
 * JSON key of the same name. Every property has a default, so any key may be absent: the integers
 * become -1, lastUpdated becomes "undefined", the maps become empty, and vendorListVersion, the
 * only nullable one, becomes null.
 */
package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GlobalVendorList(
    @Json(name = "gvlSpecificationVersion") val gvlSpecificationVersion: Int = -1,
    @Json(name = "vendorListVersion") val vendorListVersion: Int? = null,
    @Json(name = "tcfPolicyVersion") val tcfPolicyVersion: Int = -1,
    @Json(name = "lastUpdated") val lastUpdated: String = "undefined",
    @Json(name = "purposes") val purposes: Map<String, Purpose> = emptyMap(),
    @Json(name = "specialPurposes") val specialPurposes: Map<String, Purpose> = emptyMap(),
    @Json(name = "features") val features: Map<String, Feature> = emptyMap(),
    @Json(name = "specialFeatures") val specialFeatures: Map<String, Feature> = emptyMap(),
    @Json(name = "stacks") val stacks: Map<String, Stack> = emptyMap(),
    @Json(name = "dataCategories") val dataCategories: Map<String, DataCategory> = emptyMap(),
    @Json(name = "vendors") val vendors: Map<String, Vendor> = emptyMap()
)
