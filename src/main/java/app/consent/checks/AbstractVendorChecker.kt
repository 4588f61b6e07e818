/*
 * Adds a yes/no lookup for non-IAB vendors to the base compliance checker. A stored per-vendor
 * consent flag decides first. When there is no stored flag, a fixed list of vendor ids is allowed.
 */
package app.consent.checks

import advertising2.AdvertisingIdInfoManager
import app.compliance.persistence.PersistenceDataController
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import compliance.base.BaseComplianceChecker
import compliance.evaluator.EvaluatorFactory

abstract class AbstractVendorChecker(
    advertisingIdInfoManager: AdvertisingIdInfoManager,
    persistenceDataController: PersistenceDataController,
    sharedPreferencesData: SharedPreferencesDataProvider,
    factory: EvaluatorFactory,
) : BaseComplianceChecker(
    advertisingIdInfoManager,
    persistenceDataController,
    sharedPreferencesData,
    factory,
) {
    fun isNonIabVendorAllowed(vendorId: String?): Boolean {
        // A null id counts as allowed, so callers without a vendor id are never blocked here.
        if (vendorId == null) return true
        // Matches ids exactly and takes the first stored entry, so any later duplicate with the
        // same id is ignored.
        val vendor = persistenceController.nonIabVendors.firstOrNull { it.id == vendorId }
        // The elvis falls through when there is no matching entry or its consent is null. For
        // example, "Firebase" with nothing stored gives true, while "Unknown" gives false.
        return vendor?.consent ?: when (vendorId) {
            "YouTube" -> true
            "Subscription" -> true
            "AppsFlyer" -> true
            "DreamingOf13plus" -> true
            "Gamecenter" -> true
            "Outfit7" -> true
            "Firebase" -> true
            else -> false
        }
    }
}
