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

    /** Whether the price alone is over the user's limit. */
    suspend fun checkPriceLimit(price: Double): Boolean = isItemPriceExceedingLimit(price)

    /** Whether this price would take the month's spending over the limit. */
    suspend fun checkSpendingLimit(price: Double): Boolean = hasReachedMonthlyLimit(price)

    /** Tells the user why the purchase is refused. */
    fun showAntiAddictionDialog(activity: FragmentActivity, limitReached: Boolean, iapId: String) =
        startPurchase(activity, limitReached, iapId)
}
