/*
 * Forwards each anti-addiction call except load to a service looked up in
 * ServiceInitializer.Google's registry on first access. With no service registered, commands do
 * nothing, observers, checkLimit and user data yield null, and the suspend yes/no checks yield
 * false.
 */
package aas

import androidx.fragment.app.FragmentActivity
import app.callbacks.ServiceInitializer
import kotlinx.coroutines.flow.StateFlow

public object FelisAntiAddiction : AntiAddiction2 {
    /**
     * Kotlin's default lazy mode synchronizes the first lookup and keeps its result, null
     * included, for the object's lifetime, so a service registered afterwards is never seen here.
     */
    private val serviceLazy = lazy { ServiceInitializer.Google.registered<AntiAddiction2>() }
    public val service: AntiAddiction2?
        get() = serviceLazy.value
    override fun observeResults(): StateFlow<AntiAddiction2.BlockedState>? = service?.observeResults()
    override fun observeEnabled(): StateFlow<Boolean>? = service?.observeEnabled()
    override fun checkLimit(limitRequest: LimitRequest) = service?.checkLimit(limitRequest)
    /**
     * Without a service these checks answer false: no price exceeds a limit or the monthly cap,
     * and no user counts as adult.
     */
    override suspend fun isItemPriceExceedingLimit(price: Double) = service?.isItemPriceExceedingLimit(price) ?: false
    override suspend fun hasReachedMonthlyLimit(price: Double) = service?.hasReachedMonthlyLimit(price) ?: false
    override suspend fun isAdultAgeGroup() = service?.isAdultAgeGroup() ?: false
    override suspend fun getAntiAddictionUserData() = service?.getAntiAddictionUserData()
    override fun startPurchase(fragmentActivity: FragmentActivity, purchased: Boolean, iapId: String) {
        service?.startPurchase(fragmentActivity, purchased, iapId)
    }
    override fun load(arg: Unit) {
        // Nothing to prepare; the service is resolved lazily on first use.
    }
    override fun showAgeGate(fragmentActivity: FragmentActivity) {
        service?.showAgeGate(fragmentActivity)
    }
    override suspend fun showAgeVerification(activity: FragmentActivity) {
        service?.showAgeVerification(activity)
    }
    override fun showDialog(fragmentActivity: FragmentActivity, stage: Int) {
        service?.showDialog(fragmentActivity, stage)
    }
    override suspend fun verifyAge(activity: FragmentActivity) {
        service?.verifyAge(activity)
    }
    override suspend fun checkAgeGroup(activity: FragmentActivity) {
        service?.checkAgeGroup(activity)
    }
}
