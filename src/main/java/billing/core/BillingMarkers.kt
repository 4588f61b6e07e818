package billing.core

import org.slf4j.Marker
import org.slf4j.MarkerFactory

object BillingMarkers {
    /**
     * A single named marker, so billing log lines can be filtered together.
     */
    val billingMarker: Marker = MarkerFactory.getMarker("Billing")

    /** The same marker under the other names billing files log with. */
    val marker: Marker get() = billingMarker
    val MARKER: Marker get() = billingMarker
    val BILLING: Marker get() = billingMarker
}
