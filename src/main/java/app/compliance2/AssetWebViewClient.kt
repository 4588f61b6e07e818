/*
 * Routes each WebView resource request through the given WebViewAssetLoader; URLs it matches are
 * served locally, and a null result lets the WebView load normally.
 */
package app.compliance2

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat

class AssetWebViewClient(private val assetLoader: WebViewAssetLoader) : WebViewClientCompat() {

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        val url = request.url

        return assetLoader.shouldInterceptRequest(url)
    }
}
