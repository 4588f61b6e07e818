package com.ixtenix.engine.userstate

/**
 * Engine-facing user state.
 */
interface UserStateBinding {
    /**
     * Asks the user to confirm, then clears the user's data.
     */
    fun clearUserData()
}
