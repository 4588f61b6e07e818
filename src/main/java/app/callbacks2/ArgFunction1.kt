/*
 * Runs a one-argument callback chosen by caseId, casting the stored target and the incoming value
 * to the types that case expects. Case 0 passes an orientation Int to MainActivity. Case 2 updates
 * the ads binding with a User. Any id above 2 hands the manager's advertising id info to a
 * listener.
 */
package app.callbacks2

import app.compliance.callbacks.ComplianceImpl
import ads.settings.ConsentStatusCallback
import app.inventory.ads.FelisInventoryBinding as AdsInventoryBinding
import app.config3.User
import advertising2.AdvertisingIdInfoManager
import com.ixtenix.felis.MainActivity

class ArgFunction1 (
    @JvmField val caseId: Int,
    @JvmField val target: Any?,
) : (Any?) -> Any?  {

    override fun invoke(value: Any?): Any? {
        when (caseId) {
            0 -> {
                return MainActivity.applyRequestedOrientation(
                    target as MainActivity, value as Int
                )
            }
            // Id 1 always throws, so a callback built with it can never be invoked.
            1 -> throw IllegalArgumentException("case $caseId is not created by the program, see ArgFunction1UnusedCases")
            2 -> {
                val user = value as User?
                val binding = target as AdsInventoryBinding
                // A null user skips the update, but the case still returns Unit.
                user?.let { binding.ads.update(it) }
                return Unit
            }
            else -> {
                // Every id other than 0, 1 and 2 ends up here, so a wrong id fails on this cast
                // with ClassCastException.
                val manager = target as AdvertisingIdInfoManager
                (value as AdvertisingIdInfoManager.AdvertisingIdListener)
                    .onAdvertisingIdLoaded(manager.advertisingIdInfo)
                return Unit
            }
        }
    }
}
