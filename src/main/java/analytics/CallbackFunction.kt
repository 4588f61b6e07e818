/*
 * Acts as a one-argument function whose branch is chosen by the kind number fixed at construction,
 * and casts both the argument and the stored target to the types that branch needs. Kind 2 sets a
 * compliance first-update flag and then stops a consent callback. Kind 3 replaces a web view with
 * its error view, and kind 4 launches banner-size observation.
 */
package analytics

import ads.settings.ConsentStatusCallback
import androidx.lifecycle.lifecycleScope
import app.compliance.callbacks.ComplianceImpl
import app.inventory.ads.FelisInventoryBinding as AdsInventoryBinding
import com.ixtenix.felis.ui.webview.WebViewFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class CallbackFunction(
    private val kind: Int,
    private val target: Any
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // Any other kind throws IllegalArgumentException, and an argument or target of the wrong
        // type throws ClassCastException from the casts.
        when (kind) {
            2 -> {
                (value as ConsentStatusCallback).let { callback ->
                    (target as ComplianceImpl).let { compliance ->
                        compliance.firstUpdate.set(true)
                        callback.onStop()
                    }
                }
            }
            3 -> {
                (value as String).let { url ->
                    val fragment = target as WebViewFragment
                    if (url.startsWith("file:///")) {
                        throw WebViewFragment.WebViewException("File with pathname '$url' not found in the asset folder")
                    }
                    val binding = fragment.binding!!
                    // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden web view
                    // keeps its layout space.
                    binding.errorView.visibility = 0
                    fragment.webView.visibility = 4
                }
            }
            4 -> {
                (value as Flow<Pair<Int, Int>>?).let { event ->
                    (target as AdsInventoryBinding).let { binding ->
                        binding.bannerJob = binding.activity.lifecycleScope.launch { binding.observeBannerSize(event) }
                    }
                }
            }
            else -> throw IllegalArgumentException("case $kind is not created by the program, see CallbackFunctionUnusedCases")
        }
        return Unit
    }
}
