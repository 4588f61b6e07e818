/*
 * Keeps the latest advertising id info, refreshed in the background, and returns an encoded form
 * of the id when ad tracking is not limited. refreshAdvertisingId launches a job on defaultScope
 * that fetches the info, stores it, completes refreshDeferred and then notifies listeners on the
 * main dispatcher. Starting a new refresh cancels the running job and releases anyone waiting on
 * the previous deferred. requireLimitedEncodedAdvertisingId waits at most two seconds on the
 * pending deferred and then reads whatever info is stored, which may come from an earlier refresh
 * or be null.
 */
package app.device

import android.content.Context
import android.util.Base64
import app.lazy.LogUtils
import app.util.forEachSynchronized
import advertising.AdvertisingIdInfo
import advertising.AdvertisingIdProvider
import com.ixtenix.coloring.R
import com.ixtenix.compliance.api.Compliance
import javax.inject.Provider
import injection.primes
import injection.reverseBytes
import injection.table
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.slf4j.MarkerFactory
import java.util.Random
import kotlin.time.Duration.Companion.seconds

internal class AdvertisingIdManager(
        private val context: Context,
        private val mainDispatcher: CoroutineDispatcher,
        private val defaultScope: CoroutineScope,
        private val advertisingIdRetriever: Provider<AdvertisingIdProvider>
) {
    @Volatile
    private var refreshJob: Job? = null
    /**
     * Completed when the current refresh finishes, is replaced or times out for a reader; null
     * means nothing is pending, so readers do not wait.
     */
    @Volatile
    internal var refreshDeferred: CompletableDeferred<Unit>? = null
    @Volatile
    internal var advertisingIdInfo: AdvertisingIdInfo? = null
        private set
    private val refreshListeners = mutableListOf<Listener>()
    fun refreshAdvertisingId() {
        refreshJob?.cancel()
        // Completing the old deferred before replacing it wakes callers already waiting, so they
        // read the stored info instead of waiting for their timeout.
        refreshDeferred?.complete(Unit)
        refreshDeferred = CompletableDeferred()
        refreshJob = defaultScope.launch {
            val advertisingIdProvider = advertisingIdRetriever.get()
            if (advertisingIdProvider != null) {
                val retrievedInfo = advertisingIdProvider.getAdvertisingIdInfo(context)
                // A job cancelled mid-fetch must not overwrite the info or complete the deferred
                // that now belongs to the newer refresh.
                if (isActive) {
                    advertisingIdInfo = retrievedInfo
                    refreshDeferred?.complete(Unit)
                    LogUtils.getLogger()
                    MarkerFactory.getMarker("AdvertisingId")
                    withContext(mainDispatcher) {
                        refreshListeners.forEachSynchronized {
                            it.onAdvertisingIdRefreshed(this@AdvertisingIdManager)
                        }
                    }
                }
            } else {
                LogUtils.getLogger()
                MarkerFactory.getMarker("AdvertisingId")
                if (isActive) {
                    refreshDeferred?.complete(Unit)
                }
            }
            // Clearing only while still active stops a cancelled job from nulling the fields a
            // newer refresh has just set.
            if (isActive) {
                refreshJob = null
                refreshDeferred = null
            }
        }
    }
    /**
     * If Advertising ID retrieved and limitAdTrackingEnabled = false, encode it using own algorithm
     * and base64. When advertising ID sharing is limited, analytics permission is required.
     */
    suspend fun requireLimitedEncodedAdvertisingId(compliance: Compliance): String? =
        withContext(defaultScope.coroutineContext) {
            refreshDeferred?.let {
                try {
                    withTimeout(2.seconds) {
                        it.await()
                    }
                } catch (e: TimeoutCancellationException) {
                    LogUtils.getLogger()
                    MarkerFactory.getMarker("AdvertisingId")
                    // Completing on timeout means later callers do not wait again on the same
                    // stalled refresh.
                    it.complete(Unit)
                }
            }
            advertisingIdInfo
        }.takeIf {
            // Null info or limit-ad-tracking enabled makes the whole result null.
            it?.isLimitAdTrackingEnabled == false
        }?.let {
            val isLimitAdvertisingIdNotAllowed = with(compliance.complianceChecker) {
                // The id is withheld only when the resource flag is set and analytics is not
                // allowed; otherwise it is encoded.
                context.resources.getBoolean(R.bool.felis_limit_advertising_id_sharing) && !isAnalyticsAllowed().allowed
            }
            if (!isLimitAdvertisingIdNotAllowed)
                it.id?.run {
                    val advertisingIdBuilder = StringBuilder(this)
                    try {
                        val random = Random()
                        // Walks primes from index 10 down to 0, inserting one random printable
                        // ASCII character (33 to 126) at each position that is not beyond the
                        // current length.
                        for (i in 10 downTo 0) {
                            if (primes[i] <= advertisingIdBuilder.length) {
                                val char = (random.nextInt(94) + /* starting with ASCII 33 to 126 */33).toChar()
                                advertisingIdBuilder.insert(
                                    primes[i],
                                    char
                                )
                            }
                        }
                        val bytes = reverseBytes(advertisingIdBuilder)
                        // Mask the leading bytes with the key before encoding
                        for (i in 0 until minOf(bytes.size, 60)) {
                            // At most the first 60 bytes are XORed with the matching table
                            // entries, and any later bytes stay as they are.
                            bytes[i] = (bytes[i].toInt() xor table[i]).toByte()
                        }
                        // Flags 8, 2 and 1 give URL-safe Base64 with no line wrapping and no
                        // padding.
                        Base64.encodeToString(bytes, /* Base64.URL_SAFE */8 or /* Base64.NO_WRAP */2 or /* Base64.NO_PADDING */1)
                    } catch (e: Exception) {
                        // Any failure while encoding returns the plain id unchanged.
                        this
                    }
                }
            else
                null
        }

    /**
     * Told on the main dispatcher when a refresh has stored new advertising id info.
     */
    interface Listener {
        fun onAdvertisingIdRefreshed(manager: AdvertisingIdManager)
    }
}
