/*
 * Notification record read and written by NotificationDataJsonAdapter; playSound alone has no
 * default, so it must appear in the input.
 */
package com.ixtenix.felis.core.notifications

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationData(
    val id: String? = null,
    val text: String? = null,
    val fireTime: Long? = null,
    val playSound: Boolean,
    var internalId: Int = 0,
    val title: String? = null,
    val icon: String? = null,
    val appLaunchedViaNotification: Long? = null
)
