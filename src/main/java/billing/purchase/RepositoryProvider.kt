package billing.purchase

import app.component.BillingComponent
import news.e0_2
import dagger.internal.Factory

class RepositoryProvider : Factory<Any> {
    /**
     * Returns the shared billing component's current account value.
     */
    override fun get(): Any {
        val account = BillingComponent.instance.accountProvider.get()
        e0_2.i(account)
        return account
    }

    // Holds the shared factory instance
    object InstanceHolder {
        /**
         * Exposed as a static field for Java callers.
         */
        @JvmField
        val instance = RepositoryProvider()
    }
}
