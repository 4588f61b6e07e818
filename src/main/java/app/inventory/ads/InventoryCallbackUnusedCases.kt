package app.inventory.ads

import app.selsanix.AutoNewsLoadCoroutine
import app.selsanix.SelsaNixBindingImpl
import kotlinx.coroutines.launch

/**
 * The news case of [InventoryCallback], moved here verbatim: only the excluded SwitchFunction0
 * case creates it, and its AutoNewsLoadCoroutine is a type the tree does not hold.
 */
class InventoryCallbackUnusedCases(private val kind: Int, private val target: Any) {
    fun invoke(providerId: Any?, causedBySkip: Any?): Any? {
        when (kind) {
            else -> {
                providerId as String
                causedBySkip as Boolean
                val selsaNix = target as SelsaNixBindingImpl
                selsaNix.engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsClosed", "false")
                selsaNix.scope.launch(block = AutoNewsLoadCoroutine(selsaNix))
                // This branch returns null, while kind 0 returns Unit.
                return null
            }
        }
    }
}
