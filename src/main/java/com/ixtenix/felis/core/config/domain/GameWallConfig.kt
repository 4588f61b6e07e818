/*
 * Holds the display and reward options for a game wall. Every property has a default, so Kotlin
 * callers may omit any of them. rewardInterval and impressionUrl are the only nullable ones,
 * defaulting to 0 and null.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameWallConfig(
        val enabled: Boolean = true,
        val showAdBanner: Boolean = false,
        val showAdLabel: Boolean = true,
        val offers: List<Offer> = emptyList(),
        val connectedApps: List<ConnectedApp> = emptyList(),
        val layoutSettings: List<LayoutSetting> = emptyList(),
        val rewardEnabled: Boolean = false,
        val rewardAmount: Int = 0,
        val rewardInterval: Int? = 0,
        val impressionUrl: String? = null,
        val boardingIconsSession: Int = 0,
        val boardingVideoUnitSession: Int = 0,
        val showVideoGallery: Boolean = false
)
