/*
 * Full-screen ad component that also exposes country code, image and enabled state.
 */
package app.lantedor

import app.ads.inventory.FullScreenAdsComponent

interface TalbeVioBinding : FullScreenAdsComponent {

    val countryCode: String?

    val image: String?

    suspend fun isEnabled(): Boolean
}
