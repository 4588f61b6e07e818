/*
 * Builds the query parameters for a remote config request on the injected dispatcher. A
 * LinkedHashMap is filled in a fixed order: first the common parameters collected with the remote
 * config signature value, then the timestamp, then the encoded advertising id when one is
 * available, and last the refresh reason.
 */
package app.config2

import app.config3.PendingRefreshReason
import app.device.EnvironmentInfo
import app.signature.SignatureMagic
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class RemoteConfigQueryParams(
    val compliance: Compliance,
    val environmentInfo: EnvironmentInfo,
    val commonQueryParamsProvider: CommonQueryParamsProvider,
    val dispatcher: CoroutineDispatcher,
) {

    suspend fun generateParams(timestamp: Long, refreshReason: PendingRefreshReason?): Map<String, String> =
        withContext(dispatcher) {
            generateParamsMap(timestamp, refreshReason)
        }

    private suspend fun generateParamsMap(
        timestamp: Long,
        refreshReason: PendingRefreshReason?,
    ): Map<String, String> =
        linkedMapOf<String, String>().apply {
            // Common values are stored as strings. A later set with the same key replaces the
            // value but keeps the key in its first position.
            commonQueryParamsProvider.collectCommonParams(SignatureMagic.RemoteConfigSignatureMagic)
                .forEach { (key, value) ->
                    set(key, value.toString())
                }

            set("lU", timestamp.toString())
            addEncodedAdvertisingId(this)
            addRefreshReason(this, refreshReason)
        }

    private suspend fun addEncodedAdvertisingId(params: HashMap<String, String>) {
        environmentInfo.getEncodedAdvertisingId(compliance)
            ?.let {
                params["adId"] = it
            }
    }

    private fun addRefreshReason(params: HashMap<String, String>, refreshReason: PendingRefreshReason?) {
        // A null reason and ForceRefresh both add nothing. Any other reason is posted with its
        // value under gRT.
        if (refreshReason != null && refreshReason != PendingRefreshReason.ForceRefresh) {
            params["gRT"] = refreshReason.value
        }
    }
}
