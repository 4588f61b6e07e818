/*
 * Groups the data carried as a PreferenceCollectorData payload, each field under a short JSON key:
 * the active regulation, subject preference collectors and preferences, compliance checks, non-IAB
 * vendors, local storage entries, the global vendor list and the selected collector ID. Every
 * field except complianceModuleVersion is nullable and defaults to null; complianceModuleVersion
 * defaults to a fixed version string.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.a11.compliance.core.data.internal.persistence.model.tcf.GlobalVendorList
import com.a11.compliance.core.data.internal.persistence.model.tcf.NonIabVendor
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreferenceCollectorPayload(
    @Json(name = "aR")
    val activeRegulation: Regulations? = null,
    @Json(name = "cMV")
    val complianceModuleVersion: String = "4.0.0",
    @Json(name = "sPC")
    val subjectPreferenceCollectors: List<SubjectPreferenceCollector>? = null,
    @Json(name = "sP")
    val subjectPreferences: Map<String, SubjectPreference>? = null,
    @Json(name = "cC")
    val complianceChecks: List<ComplianceCheck>? = null,
    @Json(name = "nonIAB")
    val nonIabVendors: List<NonIabVendor>? = null,
    @Json(name = "lS")
    val localStorage: Map<String, Any?>? = null,
    @Json(name = "gvl")
    val globalVendorList: GlobalVendorList? = null,
    @Json(name = "sPCID")
    val selectedPreferenceCollectorId: String? = null
)
