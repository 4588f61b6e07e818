/*
 * Dagger factory that builds an EventSink. When holder yields a listener, it connects the sink to
 * an unbounded channel; a coroutine on the main dispatcher drains that channel and forwards each
 * event to the listener.
 */
package analytics2

import ads.settings.ConsentListener
import app.consent.model.ConsentInfo
import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

class EventSinkProvider(
    private val scope: Provider<CoroutineScope>,
    private val mainDispatcher: Provider<CoroutineDispatcher>,
    private val holder: Factory<*>
) : Factory<EventSink> {
    override fun get(): EventSink {
        val scope2 = scope.get()
        val mainDispatcher2 = mainDispatcher.get()
        // A null listener means no channel is created.
        val consentListener = holder.get() as ConsentListener?
        val eventSink = EventSink()
        // Events are only queued when a listener is present; they reach it on the main dispatcher
        consentListener?.let {
            // Int.MAX_VALUE is Channel.UNLIMITED, so trySend never fails for lack of room and send
            // never waits.
            val channel = Channel<ConsentInfo>(Int.MAX_VALUE)
            scope2.launch(mainDispatcher2) {
                // Each get() call creates its own channel and coroutine, so every sink has exactly
                // one collector.
                channel.consumeAsFlow().collect(EventCollector.EventForwarder(it))
            }
            eventSink.channel = channel
        }
        return eventSink
    }
}
