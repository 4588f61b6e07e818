package com.ixtenix.compliance.api

import subject.info.ComplianceResult
import subject.info.VendorInfo

/**
 * Every check returns a ComplianceResult instead of a Boolean. Vendor-scoped checks take a
 * nullable vendorName that defaults to null, so callers may omit it. isAdsAllowed and
 * isPushNotificationAllowed instead require a non-null type string with no default.
 * isMarketingAllowed, isAnalyticsAllowed, isAllowedByDefault and getState take no arguments.
 * getState yields VendorInfo rather than a ComplianceResult.
 */
interface ComplianceChecker {
    /**
     * Marketing consent check
     *
     * @return [ComplianceResult]
     */
    fun isMarketingAllowed(): ComplianceResult

    /**
     * Advertising data sharing consent check
     *
     * @param vendorName vendor name
     * @return [ComplianceResult]
     */
    fun isAdvertisingUserDataSharingAllowed(
        vendorName: String? = null
    ): ComplianceResult

    /**
     * First party analytics consent check
     *
     * @return [ComplianceResult]
     */
    fun isAnalyticsAllowed(): ComplianceResult

    /**
     * Third party analytics consent check
     *
     * @param vendorName vendor name
     * @return [ComplianceResult]
     */
    fun isThirdPartyAnalyticsAllowed(
        vendorName: String? = null
    ): ComplianceResult

    /**
     * Third party user account consent check
     *
     * @param vendorName vendor name
     * @return [ComplianceResult]
     */
    fun isThirdPartyUserAccountAllowed(
        vendorName: String? = null
    ): ComplianceResult

    /**
     * Ad consent check
     *
     * @param type ad type
     * @return [ComplianceResult]
     */
    fun isAdsAllowed(type: String): ComplianceResult

    /**
     * Push notification consent check
     *
     * @param type notification type
     * @return [ComplianceResult]
     */
    fun isPushNotificationAllowed(type: String): ComplianceResult

    /**
     * Interest based advertising consent check
     *
     * @param vendorName vendor name
     * @return [ComplianceResult]
     */
    fun isInterestBasedAdvertisingAllowed(
        vendorName: String? = null
    ): ComplianceResult

    /**
     * Is allowed by default
     *
     * @return [ComplianceResult]
     */
    fun isAllowedByDefault(): ComplianceResult

    /**
     * This method returns user's current state
     *
     * @return [VendorInfo]
     */
    fun getState(): VendorInfo

    /**
     * App rating consent check
     *
     * @param vendorName vendor name
     * @return [ComplianceResult]
     */
    fun isAppRatingAllowed(
        vendorName: String? = null
    ): ComplianceResult

    /**
     * In app purchase consent check
     *
     * @param vendorName vendor name
     * @return [ComplianceResult]
     */
    fun isInAppPurchaseAllowed(
        vendorName: String? = null
    ): ComplianceResult

    /**
     * Content consent check
     *
     * @param vendorName vendor name
     * @return [ComplianceResult]
     */
    fun isContentAllowed(
        vendorName: String? = null
    ): ComplianceResult
}
