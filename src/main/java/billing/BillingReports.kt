/*
 * Reports billing failures to analytics as an always-enabled event in the iap group.
 */
package billing

import analytics3.BaseAnalytics
import com.android.billingclient.api.BillingResult
import analytics4.AnalyticsEvent

object BillingReports {
    /**
     * Only results with response code 5 are logged, and other codes are ignored. The trigger
     * string and the billing debug message become the event's two parameters.
     */
    @JvmStatic
    fun reportBillingError(analytics: BaseAnalytics, trigger: String, billingResult: BillingResult) {
    // 5 is the billing client's developer error response code
    if (billingResult.responseCode == 5) {
        analytics.logEventIfActive(
            AnalyticsEvent(
                groupId = "iap",
                eventId = "developer-error",
                alwaysEnabled = true,
                param1 = trigger,
                param2 = billingResult.debugMessage
            )
        )
    }
    }
}
