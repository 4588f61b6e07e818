/*
 * Shows a WebView element fullscreen on request and sends pages that ask for a new window outside
 * the WebView. onShowCustomView hides the WebView and the exit button, puts the supplied view into
 * the fullscreen frame and forces landscape. onHideCustomView reverses these steps, forces
 * portrait and drops both saved references, so the two calls are expected to alternate. customView
 * is kept so that the hide call removes the same view the show call added.
 */
package app.webview

import android.content.pm.ActivityInfo
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.links.openUrl

class FullscreenChromeClient(
    private val activity: FragmentActivity,
    private val webView: WebView,
    private val exitButtonImageView: ImageView,
    private val fullscreenFrameLayout: FrameLayout,
    private val supportsMultipleWindows: Boolean,
) : WebChromeClient() {

    private var customView: View? = null
    var customViewCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        customView = view
        customViewCallback = callback

        webView.visibility = View.GONE
        exitButtonImageView.visibility = View.GONE
        fullscreenFrameLayout.visibility = View.VISIBLE

        fullscreenFrameLayout.addView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onHideCustomView() {
        webView.visibility = View.VISIBLE
        exitButtonImageView.visibility = View.VISIBLE
        fullscreenFrameLayout.visibility = View.GONE

        fullscreenFrameLayout.removeView(customView)

        customViewCallback = null
        customView = null

        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    /**
     * When supportsMultipleWindows is false, returning false tells the WebView that no window was
     * created. Otherwise an off-screen WebView is handed back and never attached to a layout. The
     * first URL it tries to load goes to openUrl, whose result decides whether that load is
     * overridden.
     */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        if (supportsMultipleWindows) {
            val followUpView = WebView(view.context)
            followUpView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return activity.openUrl(url)
                }
            }
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = followUpView
            // The transport's webView must be set before sendToTarget, because this message
            // delivers the new WebView to the page that opened it.
            resultMsg.sendToTarget()
            return true
        }
        return false
    }
}
