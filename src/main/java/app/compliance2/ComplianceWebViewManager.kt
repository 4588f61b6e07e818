/*
 * Declares how the compliance WebView is handled: it is given a view id and a host activity,
 * loaded with a module URL and a bridge, sent new data, and torn down.
 */
package app.compliance2

import android.app.Activity
import android.webkit.WebView
import app.compliance.persistence.JsonParser
import com.a11.compliance.core.renderer.ComplianceWebViewActivity

interface ComplianceWebViewManager {
    fun setWebViewId(viewId: Int)
    fun setActivity(complianceWebViewActivity: ComplianceWebViewActivity?)
    fun getWebView(): WebView?
    fun destroy()
    fun getWebAppInterface(): ComplianceWebAppInterface?
    fun updateComplianceData(complianceData: String)
    fun load(
        activity: Activity,
        complianceModuleUrl: String,
        complianceData: String,
        pluginListener: ComplianceRendererController,
        showLoadingIndicator: Boolean,
        jsonParser: JsonParser,
    ): Boolean
}
