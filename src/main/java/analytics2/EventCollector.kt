/*
 * EventForwarder casts each emitted value to ConsentInfo before handing it on, so a value of any
 * other type throws ClassCastException; the outer class cannot be instantiated.
 */
package analytics2

import ads.settings.ConsentListener
import app.consent.model.ConsentInfo
import kotlinx.coroutines.flow.FlowCollector

class EventCollector private constructor() {
    // Hands every collected event to the listener
    class EventForwarder<T>(private val listener: ConsentListener) : FlowCollector<T> {
        override suspend fun emit(value: T)  {
            listener.onConsentUpdate(value as ConsentInfo)
        }
    }
}
