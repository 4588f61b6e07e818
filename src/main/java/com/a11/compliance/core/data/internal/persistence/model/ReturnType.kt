package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.Json

/**
 * How the page ended a preference collection; "break" is a Kotlin keyword, hence break_.
 */
enum class ReturnType {
    success,
    @Json(name = "break")
    break_,
    failed
}
