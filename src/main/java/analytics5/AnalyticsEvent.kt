/*
 * Models analytics events as a sealed set of subclasses, each passing a type, a name and a
 * parameter map to the shared base properties. Most subclasses take these values from the caller,
 * while the two purchase events fix their type and name and build the map from product id, price
 * and currency.
 */
package analytics5

/**
 * All three properties are nullable because DefaultEvent passes null for each of them.
 */
sealed class AnalyticsEvent(
    val eventType: AnalyticsEventType?,
    val name: String?,
    val params: Map<String, Any?>?
) {
    /**
     * Params may be null here, while ParamEvent and KeyedEvent require a map.
     */
    class SimpleEvent(
        eventType: AnalyticsEventType,
        name: String,
        params: Map<String, Any?>?
    ): AnalyticsEvent(eventType, name, params)

    class ParamEvent(
        eventType: AnalyticsEventType,
        name: String,
        params: Map<String, Any?>
    ): AnalyticsEvent(eventType, name, params)

    /**
     * The map holds productId, price and currency, so the same data is readable either from the
     * properties or from params.
     */
    class PurchaseSuccessEvent(
        val productId: String,
        val currency: String,
        val price: Double
    ) : AnalyticsEvent(
        AnalyticsEventType.PURCHASE_SUCCESS,
        "purchase_success",
        mapOf(
            "productId" to productId,
            "price" to price,
            "currency" to currency
        )
    )

    // Event for verified purchases
    class PurchaseVerifiedEvent(
        val productId: String,
        val currency: String,
        val price: Double
    ) : AnalyticsEvent(
        AnalyticsEventType.PURCHASE_VERIFIED,
        "purchase_verified",
        mapOf(
            "productId" to productId,
            "price" to price,
            "currency" to currency
        )
    )

    class MapEvent(
        eventType: AnalyticsEventType,
        name: String,
        params: Map<String, Any?>?
    ): AnalyticsEvent(eventType, name, params)

    class KeyedEvent(
        eventType: AnalyticsEventType,
        name: String,
        params: Map<String, Any?>
    ): AnalyticsEvent(eventType, name, params)

    /**
     * Type, name and params are all null, so code reading the base properties must handle null.
     */
    class DefaultEvent protected constructor()
        : AnalyticsEvent(null, null, null) {

    }
}
