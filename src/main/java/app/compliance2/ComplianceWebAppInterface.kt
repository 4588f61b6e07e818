/*
 * Bridges the compliance web app and native code in both directions. Page script calls the
 * @JavascriptInterface methods, which log and forward close, shown and result events to the
 * ComplianceRendererController on a scope built from the given main dispatcher. Calls to the page
 * go through dispatchJavascriptMethod, which loads a javascript: URL in the same WebView.
 * complianceDataJson is kept so the page can request it, and setComplianceDataJson can replace it.
 */
package app.compliance2

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.ColorInt
import app.compliance.core.AppLogger
import app.compliance.persistence.JsonParser
import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale
import ui.dialog.FullscreenDialog

class ComplianceWebAppInterface(
    private val activity: Activity,
    private val webView: WebView,
    private var complianceDataJson: String,
    private val pluginListener: ComplianceRendererController,
    mainDispatcher: kotlinx.coroutines.CoroutineDispatcher,
    private val jsonParser: JsonParser
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; the manager's destroy
     * cancels this scope, which drops pending work.
     */
    val scope = CoroutineScope(mainDispatcher + SupervisorJob())
    /**
     * Set by the manager before the page loads; onShown dismisses it and clears it.
     */
    var loadingDialog: FullscreenDialog? = null
    var initialized = true

    @ColorInt
    var themeColor = Color.WHITE
        private set

    @JavascriptInterface
    fun closeWebApp(@Suppress("UNUSED_PARAMETER") data: Boolean) {
        // Bridge methods run on a WebView background thread, so the listener call is moved onto
        // the scope.
        scope.launch { pluginListener.onClose() }
    }

    @JavascriptInterface
    fun getComplianceModuleData() {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("getComplianceModuleData")
        // The quotes make the script receive the data as a string literal.
        dispatchJavascriptMethod("onComplianceModuleData", "\"" + complianceDataJson + "\"")
    }

    @JavascriptInterface
    fun onResult(resultJson: String) {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("onResult - resultJson = $resultJson")
        scope.launch { pluginListener.onResult(resultJson) }
    }

    @JavascriptInterface
    fun onShown(resultJson: String) {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("onShown - resultJson = $resultJson")
        // A null parse result throws IllegalStateException here, before any coroutine is launched.
        val config = jsonParser.fromJson(PreferenceCollectorConfig::class.java, resultJson)
            ?: error("Received invalid json: '$resultJson'")

        scope.launch {
            themeColor = Color.parseColor(config.background)
            pluginListener.onShown(config.screenId)

            // dismiss loading view once the webview is loaded
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    @JavascriptInterface
    fun openExternalUrl(url: String?) {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("openExternalUrl - url = $url")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // With component and selector cleared, Android resolves the VIEW intent by its action,
        // category and data alone.
        intent.component = null
        intent.selector = null
        activity.startActivity(intent)
    }

    fun dispatchJavascriptMethod(method: String, parameter: String) {
        // For example, method setFlag with parameter "x" becomes
        // javascript:compliance.setFlag("x"); Locale.ROOT keeps the output the same under every
        // device locale.
        val javascriptAction = String.format(Locale.ROOT, "compliance.%s(%s);", method, parameter)
        val callJS =
            String.format(Locale.ROOT, "javascript:%s", javascriptAction)

        if (AppLogger.isEnabled) AppLogger.fileLogger.log("Dispatching javascript method: '$method'")
        scope.launch { webView.loadUrl(callJS) }
    }

    fun sendNetworkState(available: Boolean) {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("Send network state, available: $available")

        val jsonObject = JSONObject()
        // When the network is unavailable this yields {"t":"offline","p":true}; quote then turns
        // that into a JS string literal.
        jsonObject.put("t", "offline")
        jsonObject.put("p", !available)
        val json = jsonObject.toString()

        val jsPreparedJsonString = JSONObject.quote(json)
        dispatchJavascriptMethod("setFlag", jsPreparedJsonString)
    }

    fun sendScreenOrientation(orientation: String) {
        val jsonObject = JSONObject()
        jsonObject.put("t", "screenOrientation")
        jsonObject.put("p", orientation)
        val json = jsonObject.toString()

        val jsPreparedJsonString = JSONObject.quote(json)

        dispatchJavascriptMethod("setFlag", jsPreparedJsonString)
    }

    fun setComplianceDataJson(complianceDataJson: String) {
        this.complianceDataJson = complianceDataJson
    }
}
