package com.ixtenix.engine.authentication

/**
 * Engine-facing sign-in; the player values may be null when no one is signed in.
 */
interface AuthenticationBinding {
    val playerDisplayName: String?
    val playerId: String?
    val isAvailable: Boolean
    val isSignOutSupported: Boolean

    fun isSignedIn(): Boolean

    fun signIn()

    fun signOut()
}
