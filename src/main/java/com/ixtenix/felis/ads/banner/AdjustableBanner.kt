package com.ixtenix.felis.ads.banner

import android.app.Activity
import app.ads.AdShowController
import app.device.EnvironmentInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * A banner whose edge the engine moves; placed like the main banner.
 */
class AdjustableBanner(
    scope: CoroutineScope,
    mainDispatcher: CoroutineDispatcher,
    adData: AdShowController?,
    activity: Activity,
    environmentInfo: EnvironmentInfo,
) : LazyBanner(scope, mainDispatcher, adData, activity, environmentInfo)
