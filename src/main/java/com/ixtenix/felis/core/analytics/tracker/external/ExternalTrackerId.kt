/*
 * Lists the external analytics trackers by name; @Keep stops code shrinking from removing or
 * renaming them.
 */
package com.ixtenix.felis.core.analytics.tracker.external

import androidx.annotation.Keep

@Keep
enum class ExternalTrackerId {
    AppsFlyer, Firebase, TrackingIO, HuaweiAnalytics, TiktokApplog, TiktokDatalink;
}
