package app.callbacks2

import android.util.Pair
import app.navigation.Destination
import app.navigation.NavigationProvider
import com.ixtenix.felis.MainActivity
import n1.p0_2
import w1.n_2

/**
 * type 0 opens a native HTML page from MainActivity, with params as the orientation. Every other
 * type forwards a Pair from argObj together with params.
 */
class DelayedAction(
    private val params: Int,
    private val type: Int,
    private val context: Any?,
    private val argObj: Any?
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                run {
                    val mainActivity = context as MainActivity
                    val arg = argObj as String
                    val file = mainActivity.nativeHtmlMap[arg]
                    // An unknown key sends _NativeDialogCancelled to the engine instead of
                    // navigating.
                    if (file != null) {
                        NavigationProvider.getNavigation(mainActivity)
                            .navigate(
                                Destination.WebView(
                                    file,
                                    "Destination.DEFAULT_VALUE",
                                    allowSystemBrowser = true,
                                    enableZooming = false,
                                    orientation = params
                                ),
                                null
                            )
                    } else {
                        mainActivity.engineMessenger.sendMessage(
                            "NativeInterface",
                            "_NativeDialogCancelled",
                            ""
                        )
                    }
                }
            }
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
