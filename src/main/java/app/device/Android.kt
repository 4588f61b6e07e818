package app.device

/**
 * The platform name sent as the backends' platform value.
 */
object Android {
    const val NAME = "Android"
}
