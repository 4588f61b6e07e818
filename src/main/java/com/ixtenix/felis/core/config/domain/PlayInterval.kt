/*
 * A time span given by start and end timestamps, serialized by PlayIntervalJsonAdapter.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class PlayInterval(
  val startTimestamp: Long,
  val endTimestamp: Long,
)
