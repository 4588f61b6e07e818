package state

/**
 * Told of sign-in state changes of an Authentication service; the members are the service's own.
 */
interface AuthenticationStateListener
