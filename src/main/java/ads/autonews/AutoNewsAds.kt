/*
 * Declares the full-screen ad component contract plus a suspending enabled check.
 */
package ads.autonews

import app.ads.inventory.FullScreenAdsComponent

interface AutoNewsAds : FullScreenAdsComponent {
    suspend fun isEnabled(): Boolean
}
