/*
 * Full-screen activity that shows a shared WebView and its JavaScript bridge, both taken from a
 * manager supplied through the app component. If either is missing it closes at once; otherwise it
 * moves the WebView into its own layout and routes back presses and orientation changes to the
 * page. System bars are hidden on create, on resume and whenever focus returns. Every close goes
 * through finishCompat, which finishes without a transition animation.
 */
package com.a11.compliance.core.renderer

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.ixtenix.coloring.R
import app.di.ComponentHolder
import insets.ComplianceInsetsListener
import org.json.JSONObject
import app.compliance.core.AppLogger
import utils.EdgeToEdgeHelper
import app.compliance.core.SystemUiVisibilityListener
import utils.TransitionHelper
import app.compliance.core.WebViewHolder
import app.compliance.core.WindowInsetsHelper
import app.compliance2.ComplianceWebAppInterface
import app.compliance2.ComplianceWebViewManager

class ComplianceWebViewActivity : ComponentActivity() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Assigned at the start of onCreate, before anything else reads it.
     */
    internal lateinit var webViewManager: ComplianceWebViewManager
    private var webView: WebView? = null
    private var webBridge: ComplianceWebAppInterface? = null
    // Control status bar and navigation bar hiding
    private val windowHelper = WebViewHolder(this@ComplianceWebViewActivity)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Orientations other than landscape and portrait send nothing to the page.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> webBridge
                ?.sendScreenOrientation("landscape")
            Configuration.ORIENTATION_PORTRAIT -> webBridge
                ?.sendScreenOrientation("portrait")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            EdgeToEdgeHelper.enable(this)
        }

        webViewManager = ComponentHolder.appComponent.webViewManagerProvider.get()
        webView = webViewManager.getWebView()
        webBridge = webViewManager.getWebAppInterface()

        // Both the view and the bridge are needed; without either the activity finishes without
        // showing content.
        if (webView != null && webBridge != null) {
            webViewManager.setActivity(this)
            onBackPressedDispatcher.addCallback(
                this@ComplianceWebViewActivity,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        webBridge?.apply {
                            if (AppLogger.enabled) {
                                AppLogger.fileLogger.log(
                                    "onBackPressed back button handled $initialized"
                                )
                            }

                            // Example: the message {"t":"backButton"} is quoted into a JavaScript
                            // string literal, so setFlag receives it as a string rather than an
                            // object.
                            if (initialized) {
                                val flagMessage = JSONObject()
                                flagMessage.put("t", "backButton")
                                val param = JSONObject.quote(flagMessage.toString())

                                dispatchJavascriptMethod("setFlag", param)

                                // The flag is read again after dispatching; the activity stays
                                // open only if the bridge is still initialized, otherwise it falls
                                // through to finishing.
                                if (initialized) {
                                    return
                                }
                            }
                        }

                        // Reached when the bridge is null, not initialized, or no longer
                        // initialized after the back message.
                        finishCompat()
                    }
                }
            )

            val root = layoutInflater.inflate(
                R.layout.compliance_webview_activity,
                null,
                false
            ) as FrameLayout

            // A view can have only one parent, so adding a WebView still attached elsewhere would
            // throw; it is detached first.
            webView?.let { webView ->
                // Remove web view from parent if it already has a parent
                if (webView.parent != null) {
                    (webView.parent as ViewGroup).removeView(webView)
                }

                root.addView(webView)
                // The non-null assertion relies on the earlier check that the bridge exists.
                root.setBackgroundColor(webBridge!!.themeColor)
            }

            setContentView(root)

            ViewCompat.setOnApplyWindowInsetsListener(
                root,
                ComplianceInsetsListener(2)
            )

            windowHelper.contentView = root

            val window = windowHelper.activity.window
            WindowInsetsHelper.hideSystemBars(window, root)

            // Before API 30 a legacy visibility listener is attached as well, since the older
            // system UI flags can bring the bars back.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                windowHelper.activity.window.decorView.setOnSystemUiVisibilityChangeListener(
                    SystemUiVisibilityListener(windowHelper)
                )
            }
        } else {
            finishCompat()
        }
    }

    override fun onPause() {
        super.onPause()

        // The shared WebView is paused and resumed along with this activity.
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()

        webView?.onResume()

        // Hides the system bars.
        val windowInsetsController = WindowInsetsControllerCompat(
            windowHelper.activity.window,
            windowHelper.contentView
        )
        // Hidden bars come back only briefly when the user swipes from an edge.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        // Configure the behavior of the hidden system bars.
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Focus can return after a dialog or after the bars were swiped in, so they are hidden
        // again each time.
        if (hasFocus) {
            // Hide the system bars again when the window regains focus.
            val windowInsetsController = WindowInsetsControllerCompat(
                windowHelper.activity.window,
                windowHelper.contentView
            )
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

    }

    /**
     * Finishes first, then turns off the exit animation: through the helper on API 34 and above,
     * otherwise through overridePendingTransition with 0 for both animations, meaning none.
     */
    internal fun finishCompat() {
        finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            TransitionHelper.disableTransition(this)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

}
