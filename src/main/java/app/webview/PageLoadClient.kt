/*
 * Tracks the URL of the main page load so that the load and error callbacks fire only for that URL
 * and not for subresources. It also hands links to a fixed set of outside sites to openUrl.
 * onPageStarted records the URL, and onPageCommitVisible reports success when the committed URL
 * matches it. The request-based onReceivedError reports a failure for a matching request and
 * clears the URL, so a later commit of that page no longer calls onLoad.
 */
package app.webview

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import app.links.openUrl

class PageLoadClient(
    private val activity: FragmentActivity,
    private val onLoad: () -> Unit,
    private val onError: (url: String) -> Unit,
) : WebViewClient() {

    private var currentUrl: String? = null

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        currentUrl = url
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        if (url == currentUrl) {
            onLoad()
        }
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        // errors are handled by the WebResourceRequest overload
    }

    @TargetApi(23)
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        val requestUrl = request.url.toString()
        if (requestUrl == currentUrl) {
            currentUrl = null
            onError(requestUrl)
        }
    }

    @TargetApi(24)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return request?.url?.toString()?.handleExternalUrl() ?: false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return url?.handleExternalUrl() ?: false
    }

    private fun String.handleExternalUrl(): Boolean {
        val isExternal = listOf("discord.gg", "facebook.com").any { Regex(
            "https://(www\\.)?$it(.)+"
        ).matches(this) }
        return if (isExternal) {
            // The Boolean from openUrl becomes the override result, so false here lets the WebView
            // load the page itself.
            activity.openUrl(this)
        } else {
            // normal handling
            false
        }
    }
}
