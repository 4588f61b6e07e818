package gamecenter2

import android.app.Activity
import callback.Loader

/**
 * Interface that game center implementations should comply with
 */
public interface GameCenter : Loader<Activity> {
    /**
     * Sign in the player to the game.
     *
     * @param listener a listener to be notified when the game center is unavailable
     */
    public fun signIn(listener: AvailabilityListener)

    /**
     * Submit a new score to leaderboards
     *
     * @param leaderboardId the leaderboard id
     * @param score the score value
     */
    public fun submitScore(leaderboardId: String, score: Long)

    /**
     * Set the amount of steps for an achievement
     *
     * @param steps the amount of steps recorded
     * @param id the achievement id
     */
    public fun setAchievementSteps(steps: Int, id: String)

    /**
     * Increment the amount of steps for an achievement
     *
     * @param id the achievement id
     * @param steps the amount of steps to increment the achievement with
     */
    public fun incrementAchievement(id: String, steps: Int)

    /**
     * @return true if the game center is available
     */
    public fun isAvailable(): Boolean

    /**
     * Load a leaderboard
     *
     * @param leaderboardId the leaderboard id to be shown
     * @param listener a listener to be notified when the game center is unavailable
     */
    public fun loadLeaderboard(leaderboardId: String, listener: AvailabilityListener)

    /**
     * Unlock an achievement
     *
     * @param id the achievement id
     */
    public fun unlockAchievement(id: String)

    /**
     * Only signIn and loadLeaderboard take this listener; the other calls report nothing back.
     * AuthenticatedGameCenter also calls it when no user is signed in, without reaching the
     * wrapped implementation.
     */
    public interface AvailabilityListener {
        // The only outcome reported through this listener; success is not signalled here.
        public fun onUnavailable()
    }
}
