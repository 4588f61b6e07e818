package app.callbacks2

import android.util.Pair
import n1.p0_2
import w1.n_2

/**
 * The non-0 case of [DelayedAction]: an R8-merged copy of a media3 player internal (a track
 * selection callback on p0_2/n_2). No program code creates it and it reaches media3's private
 * members; kept here, out of the build (excluded-sources.txt).
 */
class DelayedActionLibraryCases(
    private val params: Int,
    private val type: Int,
    private val context: Any?,
    private val argObj: Any?
) {
    fun run() {
        when (type) {
            else -> run {
                (context as p0_2.a_2).`this$0`.h.q(
                    (argObj as Pair<*, *>?)!!.first as Int?,
                    argObj.second as n_2.b_2,
                    params
                )
            }
        }
    }
}
