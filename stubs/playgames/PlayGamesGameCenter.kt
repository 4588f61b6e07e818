// Stand-in for the Play Games game center (achievements and leaderboards), which is not served.
// Registered for gamecenter2.GameCenter (META-INF/services), found by the code's ServiceLoader lookup.
// There is no games service behind it: it keeps achievement steps, unlocked achievements and best
// scores in memory and records the windows it was asked to open, so a run shows what reached it.
package playgames

import android.app.Activity
import gamecenter2.GameCenter

class PlayGamesGameCenter : GameCenter {

    override fun load(arg: Activity) = Unit

    override fun signIn(listener: GameCenter.AvailabilityListener) {
        record("achievements")
    }

    override fun submitScore(leaderboardId: String, score: Long) {
        synchronized(scores) { scores[leaderboardId] = maxOf(score, scores[leaderboardId] ?: Long.MIN_VALUE) }
    }

    override fun setAchievementSteps(steps: Int, id: String) {
        synchronized(achievementSteps) { achievementSteps[id] = maxOf(steps, achievementSteps[id] ?: 0) }
    }

    override fun incrementAchievement(id: String, steps: Int) {
        synchronized(achievementSteps) { achievementSteps[id] = (achievementSteps[id] ?: 0) + steps }
    }

    override fun isAvailable(): Boolean = true

    override fun loadLeaderboard(leaderboardId: String, listener: GameCenter.AvailabilityListener) {
        record("leaderboard $leaderboardId")
    }

    override fun unlockAchievement(id: String) {
        synchronized(unlocked) { unlocked += id }
    }

    private fun record(window: String) {
        synchronized(windows) { windows += window }
        println("PlayGamesGameCenter: open $window")
    }

    companion object {
        /** Achievement id to its steps. */
        @JvmField val achievementSteps = mutableMapOf<String, Int>()
        @JvmField val unlocked = mutableSetOf<String>()
        /** Leaderboard id to the best score submitted. */
        @JvmField val scores = mutableMapOf<String, Long>()
        /** Windows opened, in order. */
        @JvmField val windows = mutableListOf<String>()
    }
}
