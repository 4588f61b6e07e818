/*
 * Contract for per-scene time accounting that SessionManager drives. SceneTimeTracker implements
 * it and stores the totals in SharedPreferences.
 */
package com.ixtenix.felis.core.session

interface TimeSummaryTracker {
    fun onOverlayShown()

    fun onOverlayHidden()

    fun setScene(scene: Session.Scene?)

    fun getScene(): Session.Scene?

    fun resumeIfFirstParty()

    fun resumeIfThirdParty()

    fun applyPendingScene()

    fun flushTiming()

    fun clearDurations()

    fun getDuration(scene: Session.Scene): Long
}
