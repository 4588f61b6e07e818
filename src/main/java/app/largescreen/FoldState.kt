package app.largescreen

/**
 * The device's hinge posture as the fold-state provider reports it.
 */
enum class FoldState {
    FOLDED,
    HALF_OPENED,
    OPENED
}
