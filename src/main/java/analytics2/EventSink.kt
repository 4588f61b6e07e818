package analytics2

import app.consent.model.ConsentInfo
import kotlinx.coroutines.channels.Channel

class EventSink {
    var channel: Channel<ConsentInfo>? = null

    // Without a channel, that is without a listener, the event is dropped
    fun send(event: AnalyticsEvent) {
        // A failed trySend, such as on a closed channel, is ignored and never suspends.
        channel?.trySend(event)
    }
}
