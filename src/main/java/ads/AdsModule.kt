package ads

import app.ads.inventory.AdInventory
import inventory.AdShowController

open abstract class AdsModule {

    abstract val config: AdInventory
    /**
     * Nullable, so subclasses may have no show controller to supply.
     */
    abstract val provider: AdShowController?
}
