package com.ixtenix.engine.gamecenter

/**
 * Engine-facing achievements and leaderboards. The Int overloads take indexes that the
 * implementation maps to ids; the String overloads take the ids themselves.
 */
interface GameCenterBinding {
    fun isAvailable(): Boolean

    fun incrementAchievement(achievementId: Int, count: Int, percentage: Float)

    fun incrementAchievement(achievementId: String, count: Int)

    fun setAchievementSteps(achievementId: Int, count: Int, percentage: Float)

    fun unlockAchievement(achievementId: Int)

    fun unlockAchievement(achievementId: String)

    fun openAchievements()

    fun openLeaderboard(leaderboardId: Int)

    fun openLeaderboard(gameId: String)

    fun submitGameScore(leaderboardId: Int, score: Long)

    fun submitGameScore(gameId: String, score: Long)
}
