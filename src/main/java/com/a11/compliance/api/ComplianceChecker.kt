/*
 * The checks of one regulation. Implementers supply the fifteen abstract members: fourteen checks
 * plus getVendorInfo. The is* defaults only forward to them, so overriding an is* method changes
 * that name alone and leaves the underlying check untouched.
 */
package com.a11.compliance.api

import app.consent.model.CheckResult
import subject.info.VendorInfo

/**
 * The checks of one regulation. Each check has its own member (implemented by the checkers); the
 * public names the adapters and the engine binding call map onto them.
 */
interface ComplianceChecker {
    /**
     * sourceVendorId may be null here and in several other checks, while externalAppRedirection
     * and vendorInitialisation take a non-null id.
     */
    fun vendorCheck(sourceVendorId: String?): CheckResult
    fun advertisingIdSharing(): CheckResult
    fun thirdPartyUserAccount(sourceVendorId: String?): CheckResult
    fun externalAppRedirection(sourceVendorId: String): CheckResult
    fun noRestriction(): CheckResult
    fun getVendorInfo(): VendorInfo
    fun internalUserDataSharing(): CheckResult
    fun inAppPurchases(): CheckResult
    fun ageLimitPassed(): CheckResult
    fun screenRecording(): CheckResult
    fun nonKidsContent(): CheckResult
    fun rateApp(): CheckResult
    fun vendorInitialisation(vendorId: String): CheckResult
    fun thirdPartyAnalytics(vendorId: String?): CheckResult
    fun interestBasedAds(vendorId: String?): CheckResult

    fun isAdsAllowed(sourceVendorId: String): CheckResult = externalAppRedirection(sourceVendorId)
    /**
     * Each default below calls one base check and returns its result as is.
     */
    fun isInAppPurchaseAllowed(): CheckResult = inAppPurchases()
    fun isAppRatingAllowed(): CheckResult = rateApp()
    fun isContentAllowed(): CheckResult = nonKidsContent()
    fun isMarketingAllowed(): CheckResult = screenRecording()
    fun isAnalyticsAllowed(): CheckResult = internalUserDataSharing()
    fun isPushNotificationAllowed(vendorId: String): CheckResult = vendorInitialisation(vendorId)
    fun isInterestBasedAdvertisingAllowed(vendorId: String?): CheckResult = interestBasedAds(vendorId)
    fun isAdvertisingUserDataSharingAllowed(sourceVendorId: String?): CheckResult = advertisingIdSharing()
    fun isThirdPartyAnalyticsAllowed(vendorId: String?): CheckResult = thirdPartyAnalytics(vendorId)
    fun isThirdPartyUserAccountAllowed(vendorId: String?): CheckResult = thirdPartyUserAccount(vendorId)
    fun isAllowedByDefault(): CheckResult = noRestriction()
}
