/*
 * Uploads a list of events with signed common query parameters. On a successful response it
 * returns the events' sequence numbers as Ints.
 */
package analytics

import app.signature.SignatureMagic
import app.util.copyAsStrings
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsUploader
import java.io.IOException

internal suspend fun O7AnalyticsEventsUploader.sendBatchToBe(events: List<O7AnalyticsEvent>): List<Int> {
    val req = commonQueryParamsProvider.generateSignatureParams(SignatureMagic.EventSignatureMagic).copyAsStrings()
    val response = api.get().sendEvents(events, req)
    if (response.isSuccessful) {
        return events.map { event -> event.sequenceNumber.toInt()}
    } else {
        // Unsuccessful responses throw IOException carrying the HTTP code and the error body text.
        throw IOException("${response.code()}: ${response.errorBody()?.string()}");
    }
}
