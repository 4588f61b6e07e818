package gamecenter2

import androidx.fragment.app.FragmentActivity
import app.util.ActivityScopedCache

/**
 * Registry for the GameCenter implementation
 */
internal object GameCenterRegistry {
    val registry = ActivityScopedCache<GameCenter>()

    /**
     * Loads the game center implementation for the activity, wrapped so that it requires a signed in user
     */
    fun gameCenterLoader(activity: FragmentActivity): () -> GameCenter? = {
        loadSingleImplementation<GameCenter>(activity)?.let {
            // Every caller gets the sign-in checks; null stays null when no implementation is
            // registered.
            AuthenticatedGameCenter(it)
        }
    }
}
