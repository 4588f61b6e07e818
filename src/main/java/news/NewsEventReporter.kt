/*
 * Sends promo analytics for one news type: parse errors reported to it as an error listener, and
 * the show-ready event once a manager's creatives are prepared. reporterState must be assigned
 * before onError runs, since the details event reads its cached response.
 */
package news

import felis.component.ServiceLocator
import app.lazy.LogUtils
import org.slf4j.Marker
import org.slf4j.MarkerFactory
import promoerrors.PromoErrorDetailsEvent
import promoerrors.PromoErrorEvent
import promoevents.PromoShowReadyEvent

abstract class NewsEventReporter : OnErrorListener {
    abstract val newsType: String
    lateinit var reporterState: NewsGridDataProxy

    /**
     * Final, so each error goes through the same group checks; a null from isGroupEnabled counts
     * as disabled.
     */
    final override fun onError(e: Exception) {
        if (ServiceLocator.analytics.isGroupEnabled("promo-error") == true) {
            ServiceLocator.analytics.logEvent(PromoErrorEvent("parse-error", e.message))
            // Details are sent only when both groups are enabled.
            if (ServiceLocator.analytics.isGroupEnabled("promo-error-details") == true)
                ServiceLocator.analytics.logEvent(
                    PromoErrorDetailsEvent(
                        "parse-error",
                        e.message,
                        reporterState.cachedResponse.toString()
                    )
                )
        }
    }

    fun reportReady(creatives: NewsData) {
        LogUtils.logger()
        // The label carries the whole creatives JSON, and the event is tagged with this reporter's
        // newsType.
        ServiceLocator.analytics.logEventIfActive(
            PromoShowReadyEvent(
                category = "promo-main",
                action = "show-ready",
                label = creatives.toJson().toString(),
                extra = null,
                newsType = newsType,
                immediate = true
            )
        )
    }

    companion object {
        @JvmField
        val eventMarker: Marker =
            MarkerFactory.getMarker("NewsEventReporter")
    }
}
