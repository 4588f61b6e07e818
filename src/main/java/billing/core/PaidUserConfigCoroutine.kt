package billing.core

import app.lazy.LogUtils
import billing.buildType
import billing.core.BillingMarkers.billingMarker
import com.ixtenix.felis.core.info.AppBuildType

/**
 * Sets the flag that updateValueFromConfig reads: when stored purchases exist, paid state from the
 * config is ignored. Builds other than release also debug-log every stored purchase.
 */
internal suspend fun VerifyPurchaseCoroutine.onConfigDownloadStarted() {
    ignoreConfigUpdate = purchaseRepository.hasPurchases()
    if (ignoreConfigUpdate && appInfo.buildType != AppBuildType.RELEASE) {
        val logger = LogUtils.getLogger()
        logger.debug(billingMarker, "Ignoring paid user config update")
        for (purchase in purchaseRepository.getAllPurchases()) {
            logger.debug(billingMarker, "$purchase")
        }
    }
}
