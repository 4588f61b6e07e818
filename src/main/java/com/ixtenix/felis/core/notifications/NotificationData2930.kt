/*
 * Notification record whose eleven properties all have defaults, read and written by
 * NotificationData2930JsonAdapter; the empty companion object gives a receiver for companion
 * extensions.
 */
package com.ixtenix.felis.core.notifications

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationData2930(
    val id: Int = 0,
    val title: String? = null,
    val body: String? = null,
    val fireTime: Long? = null,
    val expTs: Long? = null,
    val altId: String? = null,
    val icon: String? = null,
    val sound: String? = null,
    val reward: String? = null,
    val appLaunchedViaNotification: Long? = null,
    val notificationType: String? = null
) {
    companion object
}
