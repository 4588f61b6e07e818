/*
 * Holds one compliance check: a required id, a protected-mode flag, evaluators, string parameters
 * and two optional vendor collections, stored as JSON under short keys and parsed by
 * ComplianceCheckJsonAdapter.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ComplianceCheck(
    @Json(name = "id")
    val id: ComplianceChecks,

    @Json(name = "pM")
    val protectedMode: Boolean = false,

    @Json(name = "eL")
    val evaluatorList: List<EvaluatorInfo> = emptyList(),

    @Json(name = "p")
    val parameters: Map<String, String> = emptyMap(),

    @Json(name = "vTPVs")
    val vendorThirdPartyVendors: Map<String, List<String>>? = null,

    @Json(name = "sGFs")
    val sanGateFlags: List<ThirdPartyVendor>? = null
)
