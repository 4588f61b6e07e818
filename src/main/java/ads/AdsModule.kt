package ads

import app.ads.inventory.AdInventory
import app.ads.AdShowController

open abstract class AdsModule {

    abstract val config: AdInventory
    /**
     * Nullable, so subclasses may have no show controller to supply.
     */
    abstract val provider: AdShowController?
}
