package app.common

import state.AuthenticationStateListener

/**
 * The state listener the engine's sign-in binding registers; it reacts to nothing.
 */
class ButtonType : AuthenticationStateListener
