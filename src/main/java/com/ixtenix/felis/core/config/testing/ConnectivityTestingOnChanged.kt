/*
 * Runs the configured connectivity test. For each listed URL it calls getPath on the owner's REST
 * API, times the call and reports the outcome as a ConnectivityTestAnalyticsEvent. All state comes
 * from the owner, and the URLs are tried one after another.
 */
package com.ixtenix.felis.core.config.testing

import app.config4.ConfigUpdateObserver
import app.lazy.LogUtils
import injection.toErrorMessage
import java.net.URL

internal class ConnectivityTestingOnChanged(private val owner: ConfigUpdateObserver) {
    suspend operator fun invoke() {
        val connectivityTest = owner.config.getConnectivityTest() ?: return

        for (url in connectivityTest.urls) {
            // Losing the network ends the whole run, not just this URL, so later URLs are not
            // tried.
            if (!owner.connectivityObserver.isNetworkAvailable()) {
                LogUtils.getLogger()
                return
            }

            val uri = runCatching {
                URL(url).toURI()
            }
            // A URL that fails to parse is skipped with no request and no event.
            if (uri.isFailure) {
                LogUtils.getLogger()
                continue
            }


            // A Result is either a success or a failure, so exactly one of the branches below sets
            // response before it is read.
            lateinit var response: String
            val startTime = System.currentTimeMillis()
            val result = runCatching { owner.restApi.get().getPath(url) }
            if (result.isSuccess) {
                response = "OK"
            }
            val exception = result.exceptionOrNull()
            if (exception != null) {
                response = exception.toErrorMessage()
            }

            // Failed calls are timed too: a start of 1000 and a finish of 1250 give a requestTime
            // of 250.
            val finishTime = System.currentTimeMillis()

            val logMessage = runCatching {
                owner.jsonParser.toJson(
                    ConnectivityTestAnalyticsEvent.Data::class.java,
                    ConnectivityTestAnalyticsEvent.Data(
                        requestTime = finishTime - startTime,
                        url = url,
                        response = response
                    )
                )

            }

            if (logMessage.isSuccess) {
                val event = ConnectivityTestAnalyticsEvent(
                    results = logMessage.getOrThrow()
                )
                owner.analytics.logEventIfActive(event)
            }

            if (logMessage.isFailure) {
                LogUtils.getLogger()
            }
        }
    }
}
