package app.userstate

import app.network.UserStateProvider
import app.util.ActivityScopedCache

/**
 * For registering / getting hold to a UserState instance.
 */
object UserStateHolder {
    /**
     * One cache shared by every caller, because the holder is an object.
     */
    val registry = ActivityScopedCache<UserStateProvider>()
}
