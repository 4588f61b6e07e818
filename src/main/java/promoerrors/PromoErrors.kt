package promoerrors

import analytics4.AnalyticsEvent

/** promo-error: the error type (parse-error, no-valid-creatives, ...) with its message. */
class PromoErrorEvent(type: String, message: String?) :
    AnalyticsEvent(groupId = "promo-error", eventId = type, param1 = message)

/** promo-error-details: as PromoErrorEvent, with the news response that caused it as data. */
class PromoErrorDetailsEvent(type: String, message: String?, details: String) :
    AnalyticsEvent(groupId = "promo-error-details", eventId = type, data = details, param1 = message)
