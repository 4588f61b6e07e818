package com.a11.compliance.core.data.internal.persistence.model

import com.a11.compliance.core.data.internal.persistence.model.tcf.GlobalVendorList
import com.a11.compliance.core.data.internal.persistence.model.tcf.NonIabVendor
import pi.p_2
import pi.s_2

@s_2(generateAdapter = true)
internal data class PreferenceCollectorPayload(
    @p_2(name = "aR")
    val activeRegulation: Regulations? = null,
    @p_2(name = "cMV")
    val complianceModuleVersion: String = "4.0.0",
    @p_2(name = "sPC")
    val subjectPreferenceCollectors: List<SubjectPreferenceCollector>? = null,
    @p_2(name = "sP")
    val subjectPreferences: Map<String, SubjectPreference>? = null,
    @p_2(name = "cC")
    val complianceChecks: List<ComplianceCheck>? = null,
    @p_2(name = "nonIAB")
    val nonIabVendors: List<NonIabVendor>? = null,
    @p_2(name = "lS")
    val localStorage: Map<String, Any?>? = null,
    @p_2(name = "gvl")
    val globalVendorList: GlobalVendorList? = null,
    @p_2(name = "sPCID")
    val selectedPreferenceCollectorId: String? = null
)
