package app.concurrent

import app.component2.AppComponent
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Loads the raw server config (the engine's grid data) as a JSON string, or null while no config
 * is stored. The arguments are the merged-lambda kind and its continuation, both unused.
 */
class ConfigRawDataCoroutine(kind: Int, continuation: Continuation<*>?) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        AppComponent.getInstance().getConfig().loadConfig() as String?
}
