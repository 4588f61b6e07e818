/*
 * toConfigRoot drives the mapping and hands the ad, obstruction, play interval and game wall
 * sections to the private helpers below. The helpers that match strings drop a malformed rectangle
 * or an unknown layout or plan name rather than fail. The hour parser, by contrast, reads its
 * parts with toLong and throws NumberFormatException on non-numeric text.
 */
package app.config2

import app.config3.Analytics
import app.config3.AnrAction
import app.config3.AnrWatchDogConfig
import app.config3.AntiAddictionUser
import app.config3.AppUpdateBanner
import app.config3.ConfigRoot
import app.config3.ConnectivityTest
import app.config3.DebugInfo
import app.config3.DeviceInfo
import app.config3.DisabledNotifications
import app.config3.DisplayObstructions
import app.config3.ExternalApp
import app.config3.General
import app.config3.NativeAppConfig
import app.config3.ObstructionArea
import app.config3.PrivacyPolicyBanner
import app.config3.ServiceUrls
import app.config3.User
import app.config3.UserSupport
import app.config3.VideoGallery
import com.ixtenix.felis.core.config.domain.AgeGroupType
import com.ixtenix.felis.core.config.domain.AntiAddiction
import com.ixtenix.felis.core.config.domain.AntiAddictionMode
import com.ixtenix.felis.core.config.domain.ConnectedApp
import com.ixtenix.felis.core.config.domain.GameTimeRule
import com.ixtenix.felis.core.config.domain.GameWallConfig
import com.ixtenix.felis.core.config.domain.Interstitial
import com.ixtenix.felis.core.config.domain.LayoutSetting
import com.ixtenix.felis.core.config.domain.LayoutUnitType
import com.ixtenix.felis.core.config.domain.Offer
import com.ixtenix.felis.core.config.domain.PlayInterval
import com.ixtenix.felis.core.config.domain.PriorityPlan
import com.ixtenix.felis.core.config.domain.Rewarded
import com.ixtenix.felis.core.config.domain.Splash
import com.ixtenix.felis.core.config.domain.Transition
import com.ixtenix.felis.core.config.domain.Ads
import com.ixtenix.felis.core.config.dto.Ad
import com.ixtenix.felis.core.config.dto.DisplayObstructionData
import com.ixtenix.felis.core.config.dto.GameWallConfigurationData
import com.ixtenix.felis.core.config.dto.PlayIntervalData
import com.ixtenix.felis.core.config.dto.RemoteConfigData

/**
 * Maps the short-key wire config to the app's ConfigRoot. Absent sections give null where
 * ConfigRoot allows it and empty or default values where it does not. Wire seconds become
 * milliseconds.
 */
internal fun RemoteConfigData.toConfigRoot(): ConfigRoot = ConfigRoot(
    timeStamp = gtsTime ?: 0L,
    generatedUid = generatedUid,
    externalApps = externalApps.orEmpty().map { ExternalApp(it.id) },
    serviceUrls = ServiceUrls(
        serviceDiscovery?.baseUrls,
        serviceDiscovery?.navidadEventsUrls,
        serviceDiscovery?.navidadHbAuctionUrls,
        serviceDiscovery?.antiAddictionUrls,
        receiptNotifyProvider
    ),
    userSupport = userSupport?.let { UserSupport(it.url, it.contactFormUrl, it.newMessage) },
    deviceInfo = deviceInfo?.let { info ->
        DeviceInfo(
            info.displayObstructionsInfo?.let { o ->
                DisplayObstructions(o.obstructions.mapNotNull { it.toObstructionArea() }, o.overrideApi)
            },
            DisabledNotifications(info.disableNotifications),
            info.anrWatchDog?.let { AnrWatchDogConfig(it.threshold, AnrAction(it.action), it.memoryTrimLevelFilters) }
        )
    },
    nativeAppConfig = NativeAppConfig(
        nativePrivacyPolicyBanner?.let { PrivacyPolicyBanner(it.id, it.title, it.url) },
        if (updateTitle == null && updateAction == null && updateUrl == null) null
        else AppUpdateBanner(updateTitle, updateAction, updateUrl)
    ),
    analytics = Analytics(deviceInfo?.batchBigQueryEvents ?: false, activeEventGroups.orEmpty(), reportingId),
    ads = ad.toAds(),
    general = General(clientCountryCode, firstInstall ?: false),
    user = User(
        userData?.isPayingUser ?: false,
        isH ?: false,
        userData?.countryCode,
        privacyConfiguration?.showCountryCodeOverride ?: true,
        userData?.antiAddictionUserData?.let { AntiAddictionUser(it.gapiPlayerId, it.ageGroup) }
    ),
    videoGallery = VideoGallery(videoGalleryUrl),
    debugInfo = DebugInfo(backendOverriddenGrid, debugGridConfig?.showNativeDebugMenu ?: false),
    connectivityTest = connectivityTest?.let { ConnectivityTest(it.urls) },
    antiAddiction = antiAddiction?.let { aa ->
        AntiAddiction(
            aa.ageGroupTypes.map { AgeGroupType(it.id, it.minAge, it.maxAge) },
            aa.modes.orEmpty().map { mode ->
                AntiAddictionMode(mode.ageGroupType, mode.maxIapPrice, mode.maxMonthlyExpenditure,
                    mode.maxInGameTimeMinutes, mode.gameTimeRules.map { rule ->
                        GameTimeRule(rule.date, rule.maxInGameTimeMinutes, rule.playIntervals.map { it.toPlayInterval(rule.date) })
                    })
            }
        )
    },
    gameWall = promoData?.gameWallConfigurationData?.toGameWallConfig()
)

/**
 * A null seconds value counts as 0, so a missing delay becomes 0 ms. The Int is multiplied by a
 * Long 1000L, so the product is a Long and cannot overflow Int; for example, 30 becomes 30000.
 */
private fun Int?.secondsToMillis(): Long = (this ?: 0) * 1000L

/**
 * The receiver may be null. Every read goes through ?., so a config without an ad section still
 * yields Ads with zero delays, no transitions and a null splash delay.
 */
private fun Ad?.toAds(): Ads {
    // The ad config is null when either the ad section or its adConfig is absent. Each read of it
    // below then falls back to 0 or an empty list.
    val config = this?.adConfig
    // The two timeout arrays are read by position: index 0 is the session-start value and index 1
    // the next one. A shorter array gives 0 ms for the missing slot, e.g. [20] makes nextLoadDelay
    // 0. Splash differs: absent seconds stay null instead of 0, while 5 becomes 5000.
    return Ads(
        this?.soomlaTrackingAppId,
        Interstitial(
            loadFailDelay = this?.interstitialRestartWaterfallTimeoutSeconds.secondsToMillis(),
            firstRunDelay = config?.interstitialInitialSilenceTimeSecs.secondsToMillis(),
            sessionStartLoadDelay = config?.interstitialPreloadTimeoutsSecs?.getOrNull(0).secondsToMillis(),
            nextLoadDelay = config?.interstitialPreloadTimeoutsSecs?.getOrNull(1).secondsToMillis(),
            sessionStartShowDelay = config?.interstitialTimeoutsSecs?.getOrNull(0).secondsToMillis(),
            nextShowDelay = config?.interstitialTimeoutsSecs?.getOrNull(1).secondsToMillis(),
            initialWaitSessions = config?.interstitialInitialSilenceSessions ?: 0,
            validTransitionList = config?.validTransitionList.orEmpty().map { Transition(it.from, it.to) }
        ),
        Rewarded(this?.videoRestartWaterfallTimeoutSeconds.secondsToMillis()),
        Splash(this?.splashAdLoadWaitTimeSeconds?.let { it * 1000L })
    )
}

/** The rectangle is "left top right bottom", separated by spaces or commas; other forms are skipped. */
private fun DisplayObstructionData.toObstructionArea(): ObstructionArea? {
    // Splits on runs of commas and whitespace and drops any token that is not an integer. For
    // example, "0, 0,100 40" gives [0, 0, 100, 40], and an empty string gives no numbers.
    val edges = rectangle.trim().split(Regex("[,\\s]+")).mapNotNull { it.toIntOrNull() }
    // Exactly four numbers are required, so "0 0 100" or an input with a non-numeric edge returns
    // null, and the caller's mapNotNull drops that area.
    if (edges.size != 4) return null
    // The transparent flag comes first, then the four edges in the order they were parsed.
    return ObstructionArea(transparent, edges[0], edges[1], edges[2], edges[3])
}

/** Start and end hours ("HH" or "HH:mm") are offsets into the rule's day. */
private fun PlayIntervalData.toPlayInterval(date: Long): PlayInterval =
    PlayInterval(date + startHour.hourToMillis(), date + endHour.hourToMillis())

/**
 * Converts "HH" or "HH:mm" to milliseconds from the start of the day. For example, "09:30" gives
 * (9*60 + 30) * 60000 = 34200000, and "9" gives 32400000.
 */
private fun String.hourToMillis(): Long {
    // Any parts after the second colon are ignored; only the hour and the optional minutes are
    // read.
    val parts = split(':')
    // Both parts are trimmed before toLong, so " 9 : 05" works. A non-numeric part throws
    // NumberFormatException, and hours or minutes above 23 or 59 are not limited.
    return (parts[0].trim().toLong() * 60 + (parts.getOrNull(1)?.trim()?.toLong() ?: 0)) * 60_000L
}

/**
 * The absent-value defaults are not uniform: showAdLabel defaults to true, while showAdBanner,
 * rewardEnabled and showVideoGallery default to false and rewardAmount to 0.
 */
private fun GameWallConfigurationData.toGameWallConfig() = GameWallConfig(
    enabled = enabled,
    showAdBanner = showAdBanner ?: false,
    showAdLabel = showAdLabel ?: true,
    offers = offers.orEmpty().map {
        // When advertisedAppIdPrefix is absent, the offer's own appId is used as the prefix.
        Offer(it.id, it.appId, it.advertisedAppIdPrefix ?: it.appId, it.actionUrl, it.clickUrl, it.iconUrl,
            it.videoUrl, it.videoCap, it.videoCreativeUrl, it.name, it.badgeType, it.impressionUrl,
            it.signature, it.payload)
    },
    connectedApps = connectedApps.orEmpty().map { ConnectedApp(it.appId, it.iconUrl, it.name, it.autoConnect) },
    layoutSettings = layoutSettings.orEmpty().mapNotNull { layout ->
        val unitType = LayoutUnitType.entries.firstOrNull { it.name == layout.unitType } ?: return@mapNotNull null
        // Enum names must match exactly, including case. An unknown layout unit type drops the
        // whole layout, while an unknown priority plan name drops only that plan and keeps the
        // rest in their original order.
        LayoutSetting(unitType, layout.priorityPlan.mapNotNull { p -> PriorityPlan.entries.firstOrNull { it.name == p } },
            layout.maxPositions)
    },
    rewardEnabled = rewardEnabled ?: false,
    rewardAmount = rewardAmount ?: 0,
    rewardInterval = rewardInterval,
    impressionUrl = impressionUrl,
    boardingIconsSession = boardingIconsSession,
    boardingVideoUnitSession = boardingVideoUnitSession,
    showVideoGallery = showVideoGallery ?: false
)
