/*
 * Creates and owns the WebView that hosts the compliance web app, along with its
 * ComplianceWebAppInterface bridge. load builds the WebView, an optional loading dialog, the asset
 * loader and the clients, then stores the WebView and the bridge. The getters and
 * updateComplianceData read that stored state, and destroy releases it. load reads the id given to
 * setWebViewId, and destroy reads the activity given to setActivity. Each method apart from those
 * two setters first calls MainThreadGuard.assertMainThread().
 */
package app.compliance2

import android.app.Activity
import android.util.AndroidRuntimeException
import android.webkit.WebView
import androidx.annotation.MainThread
import androidx.webkit.WebViewAssetLoader
import app.compliance.core.AppLogger
import app.compliance.core.MainThreadGuard
import app.compliance.persistence.JsonParser
import com.a11.compliance.core.renderer.ComplianceWebViewActivity
import com.ixtenix.coloring.R
import kotlinx.coroutines.cancel
import java.io.File
import ui.dialog.FullscreenDialog
import dagger.Lazy

internal class ComplianceWebViewManagerImpl(
    private val mainDispatcher: kotlinx.coroutines.CoroutineDispatcher,
    private val internalStoragePath: Lazy<File>
): ComplianceWebViewManager {
    private var webView: WebView? = null
    private var webAppInterface: ComplianceWebAppInterface? = null
    private var viewId: Int? = null
    private var activity: ComplianceWebViewActivity? = null

    override fun setWebViewId(viewId: Int) {
        this.viewId = viewId
    }

    override fun setActivity(complianceWebViewActivity: ComplianceWebViewActivity?) {
        this.activity = complianceWebViewActivity
    }

    @MainThread
    override fun getWebView(): WebView? {
        MainThreadGuard.assertMainThread()
        return webView
    }

    @MainThread
    override fun destroy() {
        MainThreadGuard.assertMainThread()

        activity?.apply {
            // This block is skipped when no activity was set; otherwise it clears the activity
            // through its webViewManager and finishes it.
            webViewManager.setActivity(null)
            finishCompat()
        }

        webView?.destroy()
        webView = null

        // Cancelling the bridge scope stops coroutines still queued for the listener or the
        // WebView that was just destroyed.
        webAppInterface?.scope?.cancel()
        webAppInterface = null
    }

    @MainThread
    override fun getWebAppInterface(): ComplianceWebAppInterface? {
        MainThreadGuard.assertMainThread()
        return webAppInterface
    }

    @MainThread
    override fun updateComplianceData(complianceData: String) {
        MainThreadGuard.assertMainThread()
        // Throws IllegalStateException if called before a successful load or after destroy.
        val webAppInterface = checkNotNull(webAppInterface)

        webAppInterface.setComplianceDataJson(complianceData)

        // Hand the new data to the already loaded web app
        webAppInterface.dispatchJavascriptMethod(
            "onComplianceModuleData",
            "\"$complianceData\""
        )
    }

    @MainThread
    override fun load(
        activity: Activity,
        complianceModuleUrl: String,
        complianceData: String,
        pluginListener: ComplianceRendererController,
        showLoadingIndicator: Boolean,
        jsonParser: JsonParser
    ): Boolean {
        MainThreadGuard.assertMainThread()
        // Loading a second time without destroy throws IllegalStateException here, so a held
        // WebView is never replaced.
        check(webView == null)

        val webView = try {
            WebView(activity)
        } catch (e: AndroidRuntimeException) {
            if (AppLogger.isEnabled) AppLogger.fileLogger.log("WebView is not available")
            return false
        }

        val webAppInterface =
            ComplianceWebAppInterface(activity, webView, complianceData, pluginListener, mainDispatcher, jsonParser)
        if (showLoadingIndicator) {
            if (webAppInterface.loadingDialog == null) {
                FullscreenDialog(
                    activity,
                    R.style.Compliance_Dialog
                )
                    .also { it.setContentView(R.layout.compliance_progress_indicator) }
                    .also { webAppInterface.loadingDialog = it }
            }
            webAppInterface.loadingDialog?.show()
        }

        val appContext = activity.applicationContext

        // Configure asset loader
        val assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(appContext))
            .addPathHandler(
                "/storage/",
                WebViewAssetLoader.InternalStoragePathHandler(appContext, internalStoragePath.get())
            )
            .build()

        webView.webViewClient = AssetWebViewClient(assetLoader)
        webView.webChromeClient = ComplianceChromeClient()
        // A scale of 0 leaves the initial zoom at the WebView default.
        webView.setInitialScale(0)

        webView.settings.apply {
            javaScriptEnabled = true
        }
        webView.isFocusable = true
        // Falls back to id 0 when setWebViewId was never called.
        webView.id = this.viewId ?: 0
        webView.requestFocus()
        // Page script reaches the bridge methods through window.complianceBridge.
        webView.addJavascriptInterface(webAppInterface, "complianceBridge")
        webView.loadUrl(complianceModuleUrl)

        // The fields are assigned only after setup succeeds, so the getters return null until
        // then.
        this.webView = webView
        this.webAppInterface = webAppInterface
        return true
    }
}
