/*
 * Pairs a drawable with an enabled flag.
 */
package drawable

import android.graphics.drawable.Drawable

data class DrawableParams(
    val drawable: Drawable,
    val enabled: Boolean
)
