/*
 * Exposes the config's publisher id, completing the deferred at construction only when that id is
 * non-empty.
 */
package app.compliance.callbacks

import ads.settings.AdvertisingConfig
import kotlinx.coroutines.CompletableDeferred

class SettingsValue(val settings: AdvertisingConfig) {
    val valueDeferred = CompletableDeferred<String>()
    var value: String? = null

    init {
        settings.publisherId.takeIf { it.isNotEmpty() }?.let { id ->
            value = id
            valueDeferred.complete(id)
        }
    }

    /**
     * When opted out this returns at once, giving an empty string if no id was set; otherwise it
     * suspends until the deferred completes.
     */
    suspend fun awaitValue(): String =
        if (settings.optOut) value.orEmpty()
        else {
            valueDeferred.await()
            value!!
        }
}
