/*
 * Copies the config's paying-user flag into the paid state. While config updates are ignored, only
 * a true flag gets through.
 */
package billing.core

internal suspend fun VerifyPurchaseCoroutine.updateValueFromConfig() {
    val isPaid = config.getUser()?.isPayingUser

    //Don't update paying user
    if (!ignoreConfigUpdate || isPaid == true) {
        isPaid?.let {
            setPaid(it)
        }
    }
}
