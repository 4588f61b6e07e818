package app.navigation2

import com.ixtenix.engine.EngineBinding
import com.ixtenix.engine.inventory.InventoryBinding
import com.ixtenix.felis.navigation.Navigation

public class NavigationBannerController(
  public val engine: EngineBinding,
  public val inventory: InventoryBinding,
) : Navigation.ResultCallback {
  // Set while the banner is hidden by this controller and has to be shown again later
  public var bannerHidden = false

  public override fun onResult(result: Boolean) {
    if (result) {
      engine.start()
      if (inventory.isBannerAdVisible) {
        // Remember that this controller hid the banner, so it is shown again only if this
        // controller was the one that hid it.
        bannerHidden = true
        inventory.isBannerAdVisible = false
      }
    }
    else {
      // A banner hidden by anyone else stays hidden.
      if (bannerHidden) {
        bannerHidden = false
        inventory.isBannerAdVisible = true
      }
      engine.stop()
    }
  }
}
