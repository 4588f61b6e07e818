package androidx.activity

import android.window.BackEvent

/**
 * Provides information about a back event.
 */
class BackEventCompat {
    /** X location of the touch point of this event. */
    val touchX: Float

    /** Y location of the touch point of this event. */
    val touchY: Float

    /** Progress of the back event. */
    val progress: Float

    /** Indicates which edge the swipe starts from. */
    val swipeEdge: Int

    /** Creates a new BackEventCompat instance from a platform [BackEvent]. */
    constructor(backEvent: BackEvent) {
        // All four values are copied once from the platform event, so later reads never go back to
        // it.
        val helper = a_2.a
        touchX = helper.d(backEvent)
        touchY = helper.e(backEvent)
        progress = helper.b(backEvent)
        swipeEdge = helper.c(backEvent)
    }

    /**
     * Produces e.g. BackEventCompat{touchX=1.0, touchY=2.0, progress=0.5, swipeEdge=0}.
     */
    override fun toString(): String =
        StringBuilder()
            .apply {
                append("BackEventCompat{")
                append("touchX=")
                append(touchX)
                append(", touchY=")
                append(touchY)
                append(", progress=")
                append(progress)
                append(", swipeEdge=")
                append(swipeEdge)
                append('}')
            }
            .toString()

    companion object
}
