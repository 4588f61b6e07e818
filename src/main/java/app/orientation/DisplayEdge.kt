package app.orientation

/**
 * Which way the display is turned from its natural (portrait) orientation; [orientation] is the name the
 * engine receives. The landscape names follow the obstruction geometry of adjustForOrientation: in
 * LANDSCAPE_RIGHT the natural top edge is on the left, in LANDSCAPE_LEFT on the right.
 */
enum class DisplayEdge(val orientation: String) {
    PORTRAIT("Portrait"),
    LANDSCAPE_LEFT("LandscapeLeft"),
    LANDSCAPE_RIGHT("LandscapeRight"),
    REVERSE_PORTRAIT("PortraitUpsideDown");

    /** The reverse orientations (display turned by 180 or 270 degrees). */
    fun isReversed() = this == REVERSE_PORTRAIT || this == LANDSCAPE_LEFT
}
