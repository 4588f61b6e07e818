package gamecenter2

import com.ixtenix.felis.authentication.AuthenticationDelegate

/**
 * A gamecenter implementation that depends on authentication.
 *
 * You must login the user first to be able to use the gamecenter. Otherwise the calls on the gamecenter
 * will be no-ops or report the gamecenter as unavailable.
 */
class AuthenticatedGameCenter(val gameCenter: GameCenter) : GameCenter by gameCenter {
    /**
     * When nobody is signed in, write calls are dropped and not queued for later. isAvailable and
     * load are not overridden, so they reach the wrapped instance even when signed out.
     */
    override fun submitScore(leaderboardId: String, score: Long) {
        if (AuthenticationDelegate.isSignedIn()) {
            gameCenter.submitScore(leaderboardId, score)
        }
    }

    override fun setAchievementSteps(steps: Int, id: String) {
        if (AuthenticationDelegate.isSignedIn()) {
            gameCenter.setAchievementSteps(steps, id)
        }
    }

    override fun incrementAchievement(id: String, steps: Int) {
        if (AuthenticationDelegate.isSignedIn()) {
            gameCenter.incrementAchievement(id, steps)
        }
    }

    /**
     * Signed-out callers get onUnavailable at once instead of never hearing back.
     */
    override fun signIn(listener: GameCenter.AvailabilityListener) {
        if (AuthenticationDelegate.isSignedIn()) {
            gameCenter.signIn(listener)
        } else {
            listener.onUnavailable()
        }
    }

    override fun loadLeaderboard(leaderboardId: String, listener: GameCenter.AvailabilityListener) {
        if (AuthenticationDelegate.isSignedIn()) {
            gameCenter.loadLeaderboard(leaderboardId, listener)
        } else {
            listener.onUnavailable()
        }
    }

    override fun unlockAchievement(id: String) {
        if (AuthenticationDelegate.isSignedIn()) {
            gameCenter.unlockAchievement(id)
        }
    }
}
