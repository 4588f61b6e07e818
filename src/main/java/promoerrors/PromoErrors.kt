package promoerrors

import analytics4.AnalyticsEvent

/** A promo news error of the promo-error group: the error type and its message. */
class PromoErrorEvent(type: String, message: String?) :
    AnalyticsEvent(groupId = "promo-error", eventId = type, data = message)

/** The same error in the promo-error-details group, with the news response it came from. */
class PromoErrorDetailsEvent(type: String, message: String?, details: String?) :
    AnalyticsEvent(groupId = "promo-error-details", eventId = type, data = message, param1 = details)
