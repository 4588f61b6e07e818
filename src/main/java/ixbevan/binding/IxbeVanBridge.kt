/*
 * Routes the engine's inventory calls for the IxbeVan ad to the ad inventory. Each call first
 * records a tagged breadcrumb for error reports and then loads, shows or hides the ad. Only
 * closing sends a message back to the engine.
 */
package ixbevan.binding

import android.widget.RelativeLayout
import com.ixtenix.engine.inventory.InventoryBinding
import app.ads.inventory.AdInventory
import app.engine.EngineMessenger
import reporting.ErrorReporter

class IxbeVanBridge(
    private val bannerHostContainer: RelativeLayout,
    internal val engineMessenger: EngineMessenger,
    private val ads: AdInventory
) : InventoryBinding.IxbeVanBinding {

    override fun loadIxbeVan() {
        ErrorReporter.recordTaggedBreadcrumb(
            "IxbeVanBinding",
            "loadIxbeVanAd"
        )
        // The completion callback is empty, so this method reports no load result.
        ads.getIxbeVan().load({})
    }

    override fun openIxbeVan() {
        ErrorReporter.recordTaggedBreadcrumb(
            "IxbeVanBinding",
            "showIxbeVanAd"
        )
        // The ad is shown inside the banner host container passed to the constructor.
        ads.getIxbeVan().show(bannerHostContainer) {}
    }

    override fun closeIxbeVan() {
        ErrorReporter.recordTaggedBreadcrumb(
            "IxbeVanBinding",
            "closeIxbeVanAd"
        )
        ads.getIxbeVan().hide()
        // The engine is told the ad closed only after hide returns, with an empty payload.
        engineMessenger.sendMessage("NativeInterface", "SetIxbeVanClosed", "")
    }
}
