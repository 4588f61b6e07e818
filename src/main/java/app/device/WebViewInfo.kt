/*
 * Identifies the WebView package, whose version name may be null.
 */
package app.device

data class WebViewInfo(
        val packageName: String,
        val versionName: String?
)
