/*
 * Function adapter that passes its callback to BillingCore.fetchPurchaseHistory.
 */
package billing.core

internal class ReportResultReference(
    private val receiver: BillingCore
) : Function1<ResultCallback, Unit> {
    override fun invoke(p1: ResultCallback) {
        receiver.fetchPurchaseHistory(p1)
    }
}
