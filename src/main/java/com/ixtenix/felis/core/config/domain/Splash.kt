/*
 * Holds an optional wait time, which is null when the JSON leaves it out.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Splash(
    val loadWaitTime: Long?
)
