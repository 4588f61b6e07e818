package com.a11.compliance.core.data.internal.persistence.model

import pi.p_2
import pi.s_2

@s_2(generateAdapter = true)
internal data class PreferenceCollectorData(
    @p_2(name = "t")
    val preferenceCollectorId: String? = null,
    @p_2(name = "p")
    val payload: PreferenceCollectorPayload? = null,
    @p_2(name = "rT")
    val returnType: ReturnType? = null,
    @p_2(name = "failReason")
    val failReason: String? = null
)
