package com.ixtenix.engine

import com.ixtenix.engine.authentication.AuthenticationBinding
import com.ixtenix.engine.billing.BillingBinding
import com.ixtenix.engine.compliance.ComplianceBinding
import com.ixtenix.engine.countrymanager.CountryManagerBinding
import com.ixtenix.engine.filemanager.FileManagerBinding
import com.ixtenix.engine.gamecenter.GameCenterBinding
import com.ixtenix.engine.gamewall.GameWallBinding
import com.ixtenix.engine.inventory.InventoryBinding
import com.ixtenix.engine.loadingscreen.LoadingScreenBinding
import com.ixtenix.engine.notifications.NotificationBinding
import com.ixtenix.engine.obstructions.DisplayObstructionsBinding
import com.ixtenix.engine.permissions.PermissionsBinding
import com.ixtenix.engine.talkback.TalkbackBinding
import com.ixtenix.engine.userstate.UserStateBinding
import com.ixtenix.engine.usersupport.UserSupportBinding
import com.ixtenix.felis.core.info.systemfeature.SystemFeature

/**
 * Implementers must also provide every member of CountryManagerBinding,
 * DisplayObstructionsBinding, EngineBinding and NotificationBinding.
 */
interface LegacyEngineBinding : CountryManagerBinding, DisplayObstructionsBinding,
    EngineBinding, NotificationBinding {
    fun getCompactAppName(): String
    fun getAppId(): String
    fun getPublisherId(): String
    fun getAppToken(): String
    fun getAppVersion(): String
    fun getAppBuild(): String
    fun getStoreGroup(): String
    fun getAppLanguage(): String
    fun getAppLocale(): String
    fun getServerBaseUrl(): String
    fun getLibraryVersion(): String
    fun getPromoLibraryVersion(): String
    fun getUserAgentName(): String
    /**
     * Unlike appVersion and appBuild, which are strings, this value is an Int.
     */
    fun getAndroidApiVersion(): Int
    fun getGameWallPlugin(): GameWallBinding
    /**
     * This is a nested binding type of InventoryBinding, while adManager is typed as
     * InventoryBinding itself.
     */
    fun getSelsaNixManager(): InventoryBinding.SelsaNixBinding
    fun getLoadingScreen(): LoadingScreenBinding
    fun getAdManager(): InventoryBinding
    fun getCountryCode(): String
    fun getInternetConnectionType(): Int
    fun getBatteryInfo(): String
    fun getInAppEventData(): String
    /**
     * The value is nullable, so callers must handle its absence.
     */
    fun getRestoreId(): String?
    fun getUserStateBinding(): UserStateBinding
    fun getGplay(): Boolean
    /**
     * This is typed as ComplianceBinding, not as the Compliance API interface.
     */
    fun getComplianceManagerWrapper(): ComplianceBinding
    fun getPurchaseManagerWrapper(): BillingBinding
    fun getUserSupportBinding(): UserSupportBinding
    fun getFileManager(): FileManagerBinding
    fun getInternalStoragePath(): String
    fun getGameCenter(): GameCenterBinding
    fun getAuthentication(): AuthenticationBinding
    /**
     * This is typed as TalkbackBinding despite the property name.
     */
    fun getAudioManager(): TalkbackBinding
    fun getPermissions(): PermissionsBinding
    /**
     * The value is nullable, and clearFirebaseDeepLink is the only member shown that resets it.
     */
    fun getFirebaseDeepLink(): String?

    /**
     * Clear firebase deep link
     */
    fun clearFirebaseDeepLink()

    /**
     * Platform
     */
    fun getPlatform(): String

    /**
     * Get System Feature
     *
     * @param id    Id
     * @return      Get System Feature Controller
     */
    fun getSystemFeatureController(id: String): SystemFeature?

    /**
     * Get Common Query Params
     * @return      String - formatted query
     */
    fun getCommonQueryParamsString(): String

    /**
     * Get Web Query Params
     * @return      String - formatted query
     */
    fun getWebQueryParamsString(): String

    /**
     * Get Common Query Params
     * @return      String - formatted query
     */
    fun getCommonQueryParams(): String

    /**
     * Dispatch exception
     *
     * @param message       Message
     * @param stackTrace    Stack Trace
     */
    fun dispatchException(message: String, stackTrace: Array<String>)

    /**
     * Is app installed
     *
     * @param intentUri     Intent uri
     * @return              Was app installed?
     */
    fun isAppInstalled(intentUri: String): Boolean

    /**
     * Android Platform Functions
     */
    fun canSendEmail(): Boolean

    /**
     * Check camera hardware
     */
    fun checkCameraHardware(): Boolean

    /**
     * Add bq event
     *
     * @param bqEvent   Event bytes
     */
    fun addBqEvent(bqEvent: ByteArray)

    /**
     * Add bq events
     *
     * @param events    Array of event bytes
     */
    fun addBqEvents(events: Array<ByteArray>)

    /**
     * Open app
     *
     * @param intentUri     Intent uri
     * @return              True or false
     */
    fun openApp(intentUri: String): Boolean

    /**
     * Save and send stack trace
     *
     * @param message       Message
     * @param stackTrace    Stack trace string
     */
    fun saveAndSendStackTrace(message: String, stackTrace: Array<String>)

    /**
     * Report breadcrumb
     *
     * @param type      Type
     */
    fun reportBreadcrumb(type: String)

    /**
     * Report breadcrumb with metadata
     *
     * @param type      Type
     * @param value     String - value
     * @param metadata  String - metadata
     */
    fun reportBreadcrumbWithMetadata(type: String, value: String, metadata: String)

    /**
     * Report non fatal error
     *
     * @param message       String message
     * @param stackTrace    Array - Stack Trace
     */
    fun reportNonFatalError(message: String, stackTrace: Array<String>)

    /**
     * Add error reporting metadata
     *
     * @param key   Key
     * @param value Value
     */
    fun addErrorReportingMetadata(key: String, value: String)

    /**
     * Add error reporting metadata
     *
     * @param groupName Group name
     * @param key       Key
     * @param value     Value
     */
    fun addErrorReportingMetadata(groupName: String, key: String, value: String)

    /**
     * Show native HTML
     *
     * @param htmlString    Html string
     */
    fun showNativeHtml(htmlString: String)

    /**
     * Ready to receive messages
     */
    fun readyToReceiveMessages()

    /**
     * Puts the activity back on its manifest orientation; true when the requested orientation changed
     */
    fun resetOrientation(): Boolean

    /**
     * This pairs with onEnterVideoGallery. Only entering carries a promo URL.
     */
    fun onExitVideoGallery()
    fun onEnterVideoGallery(promoUrl: String)

    /**
     * Native logging
     *
     * @param flag      Boolean
     */
    fun nativeLogging(flag: Boolean)

    /**
     * On adjustment change
     */
    fun onAdjustmentChange()

    /**
     * On Game transition
     *
     * @param gameId    GameId
     */
    fun onGameTransition(gameId: Int)

    /**
     * AppsFlyer event
     *
     * @param eventName     Event Name
     * @param eventValue    Event Value
     */
    fun logAppsFlyerEvent(eventName: String, eventValue: String?)

    /**
     * Generic calls
     */
    fun launchZalreVio(appId: String)
    /**
     * Unlike launchZalreVio, this takes no app id.
     */
    fun launchInAppReview()

    /**
     * On Enter parental mode
     */
    fun onEnterParentalMode()

    /**
     * On Exit parental mode
     */
    fun onExitParentalMode()

    /**
     * Quit event
     */
    fun applicationQuit()

    /**
     * After first room scene load
     */
    fun afterFirstRoomSceneLoad()

    /**
     * Load grid data
     * @return String - formatted grid data
     */
    fun loadGridData(): String?

    /**
     * User State Restore
     */
    fun onUserStateRestore()

    /**
     * Open app info dialog
     */
    fun openAppInfoDialog()
    /**
     * The url parameter is non-null here, whereas openVideoGallery accepts a null url.
     */
    fun openUrl(url: String)

    /**
     * Get UID
     * @return String - uid
     */
    fun getUid(): String?

    /**
     * Open video gallery
     *
     * @param url           Url
     * @param videoName     Video Name
     */
    fun openVideoGallery(url: String?, videoName: String?)
    /**
     * Every parameter is nullable, including the attachment array and each of its elements, so
     * implementations must handle absent values.
     */
    fun startSendingLogsViaEmail(destination: String?, subject: String?, body: String?, attachmentList: Array<String>?)

    /**
     * Open share dialog
     * @param caption
     * @param description
     * @param url
     */
    fun openShareDialog(caption: String?, description: String, url: String?)
    /**
     * This takes no arguments and returns nothing, so callers get no result from it.
     */
    fun pauseToHome()
}
