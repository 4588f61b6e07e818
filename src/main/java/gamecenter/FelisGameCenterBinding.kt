/*
 * Forwards game-center requests from the engine to an optional GameCenter window, launching each
 * one on the activity's lifecycle coroutine scope. Integer achievement and leaderboard ids are
 * turned into string ids through maps loaded from string-array resources at construction. Integer
 * ids with no mapping are dropped. Opening achievements or a leaderboard first checks sign-in.
 * When the user is not signed in, the request is stored in a field and authentication sign-in is
 * started instead. When no window is supplied, the window calls are skipped. NativeDialogListener
 * holds this binding so that it can message the engine.
 */
package gamecenter

import android.util.SparseArray
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import app.engine.EngineMessenger
import app.lazy.LogUtils
import com.ixtenix.coloring.R
import com.ixtenix.engine.gamecenter.GameCenterBinding
import com.ixtenix.felis.authentication.Authentication
import gamecenter2.GameCenter
import kotlinx.coroutines.launch
import reporting.ErrorReporter

class FelisGameCenterBinding(
    private val activity: FragmentActivity,
    private val activityScope: LifecycleCoroutineScope,
    internal val engineMessenger: EngineMessenger,
    private val authentication: Authentication,
    private val gameCenterWindow: GameCenter?
) : GameCenterBinding {

    /**
     * Tag attached to every breadcrumb this class records.
     */
    private val breadcrumbTag: String
        get() = "FelisGameCenterBinding"

    /**
     * Built once while the object is constructed. A lookup returns null for any index that is
     * missing from the array.
     */
    private val achievementIds = loadIdMap(R.array.achievements)
    private val leaderboardIds = loadIdMap(R.array.leaderboard)

    /**
     * Set by openAchievements when the user is not signed in.
     */
    private var openAchievementsAfterSignIn = false
    private var openLeaderboardAfterSignInIdLegacy = -1
    private var openLeaderboardAfterSignInId = ""

    /**
     * One listener instance, shared by the sign-in and leaderboard window calls.
     */
    private val gameCenterWindowListener = NativeDialogListener(this)

    // Each array entry is "<index> <id>", mapped from index to id
    private fun loadIdMap(arrayId: Int): SparseArray<String> =
        SparseArray<String>().apply {
            // Splitting on a single space must give at least two parts, or destructuring throws
            // IndexOutOfBoundsException. Any parts after the second are ignored, so "3 abc" maps 3
            // to "abc".
            activity.resources.getStringArray(arrayId).forEach { idWithValue ->
                val (id, value) = idWithValue.split(" ")
                // parseInt throws NumberFormatException for a non-numeric index. A repeated index
                // replaces the earlier entry.
                put(Integer.parseInt(id), value)
            }
        }

    init {
        // The listener is registered against the activity, and the callback passed is the empty
        // AuthenticationCallback.
        authentication.addListener(activity, AuthenticationCallback())
    }

    override fun incrementAchievement(
        achievementId: Int,
        count: Int,
        percentage: Float
    ) {
        // The caller returns at once, and the launched work is cancelled if the lifecycle is
        // destroyed first.
        activityScope.launch {
            val id = achievementIds.get(achievementId)

            if (id != null) {
                ErrorReporter.recordTaggedBreadcrumb(breadcrumbTag, "incrementAchievement")
                // Only the count reaches the window; the percentage is not passed on.
                gameCenterWindow?.incrementAchievement(id, count)
            } else {
                // For an unmapped id nothing is sent to the window.
                LogUtils.getLogger()
            }
        }
    }

    /**
     * Returns false when no window was supplied, because the null-safe call yields null.
     */
    override fun isAvailable(): Boolean = gameCenterWindow?.isAvailable() == true

    override fun incrementAchievement(
        achievementId: String,
        count: Int
    ) {
        // String ids go to the window as given and skip the resource map.
        activityScope.launch {
            ErrorReporter.recordTaggedBreadcrumb(breadcrumbTag, "incrementAchievement")
            gameCenterWindow?.incrementAchievement(achievementId, count)
        }
    }

    override fun openAchievements() {
        activityScope.launch {
            if (authentication.isSignedIn()) {
                ErrorReporter.recordTaggedBreadcrumb(breadcrumbTag, "openAchievements")
                // The window's signIn receives the shared listener.
                gameCenterWindow?.signIn(gameCenterWindowListener)
            } else {
                openAchievementsAfterSignIn = true
                authentication.signIn(activity)
            }
        }
    }

    override fun openLeaderboard(gameId: String) {
        activityScope.launch {
            if (authentication.isSignedIn()) {
                ErrorReporter.recordTaggedBreadcrumb(breadcrumbTag, "openLeaderboard")
                // gameId is used directly as the leaderboard id.
                gameCenterWindow?.loadLeaderboard(gameId, gameCenterWindowListener)
            } else {
                openLeaderboardAfterSignInId = gameId
                authentication.signIn(activity)
            }
        }
    }

    override fun setAchievementSteps(
        achievementId: Int,
        count: Int,
        percentage: Float
    ) {
        activityScope.launch {
            val id = achievementIds.get(achievementId)

            if (id != null) {
                ErrorReporter.recordTaggedBreadcrumb(breadcrumbTag, "setAchievementSteps")
                // The arguments go in the order count, then id, which is the reverse of
                // incrementAchievement.
                gameCenterWindow?.setAchievementSteps(count, id)
            } else {
                LogUtils.getLogger()
            }
        }
    }

    override fun submitGameScore(gameId: String, score: Long) {
        activityScope.launch {
            ErrorReporter.recordTaggedBreadcrumb(breadcrumbTag, "submitGameScore")
            gameCenterWindow?.submitScore(gameId, score)
        }
    }

    override fun unlockAchievement(achievementId: String) {
        activityScope.launch {
            ErrorReporter.recordTaggedBreadcrumb(breadcrumbTag, "unlockAchievement")
            gameCenterWindow?.unlockAchievement(achievementId)
        }
    }

    override fun openLeaderboard(leaderboardId: Int) {
        activityScope.launch {
            // Sign-in is checked before the id lookup, so a signed-out call stores the raw int
            // even when it has no mapping.
            if (authentication.isSignedIn()) {
                val id = leaderboardIds.get(leaderboardId)
                if (id != null) {
                    ErrorReporter.recordTaggedBreadcrumb(breadcrumbTag, "openLeaderboard")
                    gameCenterWindow?.loadLeaderboard(id, gameCenterWindowListener)
                } else {
                    LogUtils.getLogger()
                }
            } else {
                openLeaderboardAfterSignInIdLegacy = leaderboardId
                authentication.signIn(activity)
            }
        }
    }

    override fun submitGameScore(leaderboardId: Int, score: Long) {
        // Unlike openLeaderboard, scores are submitted without a sign-in check.
        activityScope.launch {
            val id = leaderboardIds.get(leaderboardId)
            if (id != null) {
                ErrorReporter.recordTaggedBreadcrumb(breadcrumbTag, "submitGameScore")
                gameCenterWindow?.submitScore(id, score)
            } else {
                LogUtils.getLogger()
            }
        }
    }

    override fun unlockAchievement(achievementId: Int) {
        activityScope.launch {
            val id = achievementIds.get(achievementId)
            if (id != null) {
                ErrorReporter.recordTaggedBreadcrumb(breadcrumbTag, "unlockAchievement")
                gameCenterWindow?.unlockAchievement(id)
            } else {
                LogUtils.getLogger()
            }
        }
    }
}
