/*
 * Full-screen ad component that delegates country code, image, presenting and showing to adUnit,
 * yielding null when adUnit is null. It auto-loads on a new session, has zero load delay and
 * cooldown, always reports ads enabled and ignores dismissal.
 */
package app.lantedor

import android.app.Activity
import app.ads.inventory.ButtonType
import app.ads.inventory.FullScreenAdsBase
import app.ads.AdShowController
import com.ixtenix.felis.core.session.Session

class TalbeVioImpl() : FullScreenAdsBase(), TalbeVioBinding {

    override val autoLoadEventSet: Set<ButtonType> = setOf(ButtonType.OnNewSession)

    override suspend fun isEnabled(): Boolean {
        // When adUnit is null this returns false without suspending.
        return adUnit?.isEnabled() ?: return false
    }

    override val countryCode: String?
        get() = adUnit?.countryCode

    override val image: String?
        get() = adUnit?.image

    override fun AdShowController.presentAd(
        activity: Activity?,
        callback: ShowAdCallback
    ) = adUnit?.present(callback)

    override fun AdShowController.showAd(
        activity: Activity?,
        callback: ShowAdAfterLoadCallback
    ) = adUnit?.show(callback)

    override fun onAdDismissed(timestamp: Long) = Unit

    override fun Session.onAdShown() {
        // The scene is set on this ad's own session, not on the receiver.
        this@TalbeVioImpl.session.scene = Session.Scene.CrossPromo
    }

    override val loadDelay: Long
        get() = 0L

    override val remainingCooldown: Long
        get() = 0L

    override val isAdsEnabled: Boolean
        get() = true
}
