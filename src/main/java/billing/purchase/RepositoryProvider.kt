/*
 * Supplies the verification repository held by the shared billing component.
 */
package billing.purchase

import app.component.BillingComponent
import dagger.internal.Preconditions
import dagger.internal.Factory
import app.billing2.VerificationRepository

class RepositoryProvider : Factory<VerificationRepository> {
    override fun get(): VerificationRepository {
        val account = BillingComponent.instance.accountProvider.get()
        // Throws when the account provider returns null, so callers never receive null.
        Preconditions.checkNotNullFromProvides(account)
        return account
    }

    // Holds the shared factory instance
    object InstanceHolder {
        @JvmField
        val instance = RepositoryProvider()
    }
}
