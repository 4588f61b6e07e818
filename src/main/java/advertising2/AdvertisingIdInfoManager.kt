/*
 * Loads the advertising ID in the background and shares it with waiting callers and listeners.
 * refreshAdvertisingId cancels any earlier load, opens a new deferred, and launches a job that
 * asks each retriever in order and keeps the first non-null result. The job stores that result,
 * completes the deferred, and then calls every listener on the main dispatcher.
 * requireAdvertisingIdInfo waits on the deferred for at most two seconds, then returns whatever
 * result is stored.
 */
package advertising2

import android.content.Context
import app.compliance.core.AppLogger
import app.util.forEachSynchronized
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

public class AdvertisingIdInfoManager internal constructor(
    private val context: Context,
    private val advertisingIdRetrieverFactory: AdvertisingIdRetrieverFactory,
    private val scope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    val defaultDispatcher: CoroutineDispatcher,
) {
    public fun interface AdvertisingIdListener {
        public fun onAdvertisingIdLoaded(advertisingIdInfo: AdvertisingIdInfo?)
    }

    @Volatile
    internal var advertisingIdInfo: AdvertisingIdInfo? = null

    @Volatile
    private var refreshJob: Job? = null

    @Volatile
    private var advertisingIdDeferred: CompletableDeferred<Unit>? = null

    /**
     * Read through forEachSynchronized on the main dispatcher each time a load finishes.
     */
    val listeners = ArrayList<AdvertisingIdListener>()

    private val retrievers: List<AdvertisingIdRetriever> by lazy {
        advertisingIdRetrieverFactory.create()
    }

    public fun refreshAdvertisingId() {
        refreshJob?.cancel()
        // Releases callers still waiting on the cancelled load, so they get the result stored
        // earlier.
        advertisingIdDeferred?.complete(Unit)
        advertisingIdDeferred = CompletableDeferred()
        refreshJob =
            scope.launch(defaultDispatcher) {
                if (retrievers.isEmpty()) {
                    AppLogger.log("Skip loading advertising ID, implementation is not provided.")

                    if (isActive) {
                        advertisingIdDeferred?.complete(Unit)
                    }
                } else {
                    val info =
                        retrievers.firstNotNullOfOrNull {
                            it.retrieve(context)
                        }

                    // Skipped once a newer refresh has cancelled this job, so a stale result is
                    // not stored and the newer load's deferred is not completed early.
                    if (isActive) {
                        advertisingIdInfo = info
                        advertisingIdDeferred?.complete(Unit)
                        AppLogger.log("Advertising info = $advertisingIdInfo")
                        withContext(mainDispatcher) {
                            listeners.forEachSynchronized {
                                it.onAdvertisingIdLoaded(advertisingIdInfo)
                            }
                        }
                    }
                }

                // Clears the shared state only while not cancelled, so this job cannot wipe the
                // job and deferred of a newer refresh.
                if (isActive) {
                    refreshJob = null
                    advertisingIdDeferred = null
                }
            }
    }

    public suspend fun requireAdvertisingIdInfo(): AdvertisingIdInfo? {
        // With no load pending, advertisingIdDeferred is null and the stored value is returned at
        // once.
        advertisingIdDeferred?.let {
            try {
                withTimeout(2.seconds) {
                    it.await()
                }
            } catch (e: TimeoutCancellationException) {
                AppLogger.log("Timeout while waiting for advertising id")
                // Completing on timeout lets later callers skip waiting on the same load.
                it.complete(Unit)
            }
        }

        return advertisingIdInfo
    }
}
