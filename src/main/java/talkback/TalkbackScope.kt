package talkback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The binding's own scope: microphone acquisition runs off the engine's thread.
 */
internal fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
