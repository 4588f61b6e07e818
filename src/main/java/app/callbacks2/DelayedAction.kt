/*
 * Performs a deferred native-page request for MainActivity: the key in argObj is looked up in the
 * activity's nativeHtmlMap, a match is shown through the navigation provider, and a miss is
 * reported back to the engine. Because the fields are untyped, a context or argObj of the wrong
 * type fails only when run casts it.
 */
package app.callbacks2

import app.navigation.Destination
import app.navigation.NavigationProvider
import com.ixtenix.felis.MainActivity

/**
 * type 0 opens a native HTML page from MainActivity, with params as the orientation. Every other
 * type is library code (see DelayedActionLibraryCases) and throws IllegalArgumentException.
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
                    // The page opens in a WebView destination locked to the orientation value held
                    // in params, without close-button padding.
                    if (file != null) {
                        NavigationProvider.getNavigation(mainActivity)
                            .navigate(
                                Destination.WebView2(
                                    file,
                                    "Destination.DEFAULT_VALUE",
                                    lockOrientation = true,
                                    addCloseButtonPadding = false,
                                    orientationWhenLock = params
                                ),
                                null
                            )
                    } else {
                        // A key with no mapped file sends _NativeDialogCancelled to
                        // NativeInterface with an empty message, and no navigation happens.
                        mainActivity.engineMessenger.sendMessage(
                            "NativeInterface",
                            "_NativeDialogCancelled",
                            ""
                        )
                    }
                }
            }
            else -> throw IllegalArgumentException("case $type is library code, see DelayedActionLibraryCases")
        }
    }
}
