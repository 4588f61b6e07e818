package promoevents

import analytics4.AnalyticsEvent

/**
 * Promo news events of the promo-main group. The label is the news or creative JSON, the value
 * is 1 when the event belongs to the manager's current news, and param1 names the news type.
 */
open class PromoEvent(
    category: String,
    action: String,
    label: String?,
    value: Long?,
    newsType: String?,
    immediate: Boolean = false
) : AnalyticsEvent(groupId = category, eventId = action, data = label, param1 = newsType, param3 = value, immediate = immediate)

class PromoOpenEvent(category: String, action: String, label: String?, value: Long?, newsType: String?, immediate: Boolean) :
    PromoEvent(category, action, label, value, newsType, immediate)

class PromoCloseEvent(category: String, action: String, label: String?, value: Long?, newsType: String?, immediate: Boolean) :
    PromoEvent(category, action, label, value, newsType, immediate)

class PromoCreativeShowEvent(category: String, action: String, label: String?, value: Long?, newsType: String?) :
    PromoEvent(category, action, label, value, newsType)

class PromoShowReadyEvent(category: String, action: String, label: String?, extra: Long?, newsType: String?, immediate: Boolean) :
    PromoEvent(category, action, label, extra, newsType, immediate)
