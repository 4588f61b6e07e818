package aas

import androidx.fragment.app.FragmentActivity
import callback.Loader
import kotlinx.coroutines.flow.StateFlow

/**
 * Anti-addiction service: age group checks, spending limits and the blocking dialogs. Found
 * through ServiceInitializer; FelisAntiAddiction forwards to it.
 */
interface AntiAddiction2 : Loader<Unit> {
    enum class BlockedState { ALLOWED, BLOCKED }

    fun observeResults(): StateFlow<BlockedState>?
    fun observeEnabled(): StateFlow<Boolean>?
    fun checkLimit(limitRequest: LimitRequest): BlockedState?
    suspend fun isItemPriceExceedingLimit(price: Double): Boolean
    suspend fun hasReachedMonthlyLimit(price: Double): Boolean
    suspend fun isAdultAgeGroup(): Boolean
    suspend fun getAntiAddictionUserData(): AntiAddictionUserData?
    fun startPurchase(fragmentActivity: FragmentActivity, purchased: Boolean, iapId: String)
    fun showAgeGate(fragmentActivity: FragmentActivity)
    suspend fun showAgeVerification(activity: FragmentActivity)
    fun showDialog(fragmentActivity: FragmentActivity, stage: Int)
    suspend fun verifyAge(activity: FragmentActivity)
    suspend fun checkAgeGroup(activity: FragmentActivity)
}
