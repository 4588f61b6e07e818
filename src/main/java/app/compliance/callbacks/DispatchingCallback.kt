/*
 * Packs four unrelated actions into one (Any?) -> Unit function, choosing the action by the kind
 * fixed at construction. The caller passes in the target (a status callback, a permission
 * listener, a config result or a string), and the payload holds the data bound when the callback
 * was built. Both are cast without checks, so a mismatched pair throws ClassCastException when
 * invoked.
 */
package app.compliance.callbacks

import ads.settings.ConsentPreference
import ads.settings.ConsentStatusCallback
import app.concurrent.ConfigRawDataCoroutine
import app.concurrent.CoroutineCompat
import app.config3.ConfigResult
import app.engine.EngineMessengerImpl
import app.engine.logMarker
import app.lazy.LogUtils
import app.permissions.PermissionState
import app.selsanix.SelsaNixBindingImpl
import com.ixtenix.felis.permissions.PermissionRequest
import com.ixtenix.felis.permissions.PermissionRequester
import org.slf4j.Logger
import org.slf4j.Marker

/**
 * Single-argument callback that selects its action by [kind] and uses [payload]
 * as the captured context for that action.
 */
class DispatchingCallback(
    val kind: Int,
    val payload: Any?,
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?) {
        // Any kind other than 0, 1 or 2, negatives included, takes the else branch.
        when (kind) {
            0 -> {
                val callback = result as ConsentStatusCallback
                val list = payload as List<ConsentPreference>
                callback.onListUpdated(list)
            }

            1 -> {
                val listener = result as PermissionRequester.PermissionResultListener
                val perm = payload as PermissionRequest
                // The request is always reported as granted, with true as the third argument.
                listener.onPermissionResult(
                    PermissionRequester.PermissionRequestResult(
                        perm,
                        PermissionState.GRANTED,
                        true
                    )
                )
            }

            2 -> {
                val configResult = result as ConfigResult
                val bridge = payload as EngineMessengerImpl
                // Only a Success result forwards data; any other config result does nothing.
                if (configResult is ConfigResult.Success) {
                    val logger: Logger = LogUtils.getLogger()
                    val marker: Marker = logMarker
                    // Blocks the calling thread until the raw-data coroutine ends or times out; a
                    // null result becomes "{}" so the message is still sent.
                    val response = CoroutineCompat.runBlockingWithTimeout(
                        ConfigRawDataCoroutine(2, null)
                    ) ?: "{}"
                    bridge.sendMessage("NativeInterface", "_OnFreshGridDataDownload", response)
                }
            }

            else -> {
                // The cast throws ClassCastException unless the result is a String.
                result as String
                val binding = payload as SelsaNixBindingImpl
                binding.engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsReady", "false")
            }
        }
    }
}
