package billing.core

import org.slf4j.Marker
import org.slf4j.MarkerFactory

object BillingMarkers {
    /**
     * A single named marker, so billing log lines can be filtered together.
     */
    val billingMarker: Marker = MarkerFactory.getMarker("Billing")
}
