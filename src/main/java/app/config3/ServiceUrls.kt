/*
 * Groups four optional lists of URL strings and one optional path string, each of which may be
 * null independently.
 */
package app.config3

data class ServiceUrls(
    val appHostnameProviderList: List<String>?,
    val navidadAnalyticsUrlProviderList: List<String>?,
    val navidadHeaderBiddingAuctionUrlList: List<String>?,
    val antiAddictionUrlList: List<String>?,
    val receiptNotifyPathProvider: String?
)
