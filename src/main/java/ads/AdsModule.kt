/*
 * Abstract base module exposing an ad inventory config, an optional AdShowController and splash
 * ads; adsComponent returns itself.
 */
package ads

import app.ads.inventory.AdInventory
import app.ads.AdShowController
import activity.factory.SplashAds

open abstract class AdsModule {

    abstract val config: AdInventory
    abstract val provider: AdShowController?

    fun inventoryConfig(): AdInventory = config

    fun adsComponent(): AdsModule = this

    abstract fun splashAds(): SplashAds
}
