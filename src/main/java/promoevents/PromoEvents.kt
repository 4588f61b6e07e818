package promoevents

import analytics4.AnalyticsEvent

/*
 * promo-main events: label is the news data or creative as JSON, value 1 when the request was the
 * manager's current one, newsType (auto, manual, ...) goes in param1.
 */

class PromoOpenEvent(category: String, action: String, label: String?, value: Long?, newsType: String?, immediate: Boolean) :
    AnalyticsEvent(groupId = category, eventId = action, data = label, param1 = newsType, param3 = value, immediate = immediate)

class PromoCloseEvent(category: String, action: String, label: String?, value: Long?, newsType: String?, immediate: Boolean) :
    AnalyticsEvent(groupId = category, eventId = action, data = label, param1 = newsType, param3 = value, immediate = immediate)

class PromoCreativeShowEvent(category: String, action: String, label: String?, value: Long?, newsType: String?) :
    AnalyticsEvent(groupId = category, eventId = action, data = label, param1 = newsType, param3 = value)

class PromoShowReadyEvent(category: String, action: String, label: String?, extra: String?, newsType: String?, immediate: Boolean) :
    AnalyticsEvent(groupId = category, eventId = action, data = label, param1 = newsType, param2 = extra, immediate = immediate)
