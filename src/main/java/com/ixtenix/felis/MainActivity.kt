/*
 * Hosts the engine as an Android activity and implements the engine's binding interface. It
 * answers the engine's queries about the app, device and network, mostly from ServiceLocator, and
 * hands out the per-feature binding objects held in the lateinit fields. Each lifecycle callback
 * records a breadcrumb and wraps the base class call in a named performance trace, then runs the
 * activity's own part; onResume, for example, runs resumeAndRefresh after the base resume. Engine
 * pauses are counted in pauseDepth, so only the first pause and the last matching resume reach the
 * base class. A focus gain that arrives while the engine is paused is held in pendingFocusRestore
 * and replayed on that final resume. Orientation requests go through largeScreenHandler, which
 * keeps the requested value and frees rotation whenever the device is not folded.
 */
package com.ixtenix.felis

import app.callbacks2.DelayedAction
import app.callbacks2.FullscreenCloseCallback
import app.callbacks2.MainActivityCreate
import app.callbacks2.MainActivityPauseAction
import app.callbacks2.MultiActionRunnable as MainActivityRunnable
import app.callbacks2.MultiActionSupplier
import actions.SendLogsRunnable
import analytics3.BaseAnalytics
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import aas.FelisAntiAddiction
import app.navigation2.NavigationBannerController as HostBridge
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.Strictness
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import com.ixtenix.coloring.R
import com.ixtenix.engine.LegacyEngineBinding
import com.ixtenix.engine.authentication.AuthenticationBinding
import com.ixtenix.engine.billing.BillingBinding
import com.ixtenix.engine.compliance.ComplianceBinding
import com.ixtenix.engine.countrymanager.CountryManagerBinding
import com.ixtenix.engine.exception.EngineException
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
import com.ixtenix.felis.authentication.AuthenticationDelegate
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.core.info.BatteryInfo
import com.ixtenix.felis.core.info.systemfeature.SystemFeature
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.core.session.Session
import com.ixtenix.felis.core.session.SessionTracker
import com.ixtenix.felis.navigation.Navigation
import com.ixtenix.felis.share.ShareImpl
import compat.LinkHandler
import app.component2.AppComponent
import app.component2.AppComponentImpl
import deeplink.AppContextHolder
import deeplink.InAppData
import app.di3.MainActivityInjector
import engine.DispatchRunnable
import analytics5.AnalyticsEvent
import analytics5.AnalyticsEventType
import gallery.VideoGalleryCallback
import di.VideoGalleryComponent
import gamesession.GameSession
import app.concurrent.CoroutineCompat
import app.concurrent.ConfigRawDataCoroutine as GridDataTask
import dialog2.ImmersiveController as ImmersiveMode
import dialog2.SystemBarsUtils
import inappreview.ReviewLauncher
import dagger.internal.DoubleCheck
import dagger.internal.Factory
import dagger.internal.InstanceFactory
import zalrevio.InlineInstaller
import kotlinx.coroutines.launch
import app.largescreen.FoldState
import app.largescreen.LargeScreenActivityHandler
import app.lazy.LogUtils
import app.engine.EngineMessenger
import app.obstructions.DisplayObstructions
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.Marker
import org.slf4j.MarkerFactory
import zalrevio.PlayStoreInstallLauncher
import app.config3.PendingRefreshReason
import reporting.ErrorReporter
import reporting.ReportType
import lib.version.ContextFactory
import scene.SceneController
import app.ads.inventory.AdInventory as SdkBinding
import felis.component.encodeQuery
import felis.component.ServiceLocator
import app.compat.TaskRunnable
import app.factory.AppStateMetadataTracker
import app.factory.AdEvents
import app.factory.MetricsSink
import app.unity.UnityActivity
import app.util.PlayStoreChecker
import app.util.getPackageInfoCompat
import app.util.queryIntentActivitiesCompat
import videogallery.core.FelisVideoGallery
import videogallery.core.onEnter
import videogallery.core.onExit
import widget.Widget
import java.io.EOFException
import java.io.IOException
import java.io.StringReader
import java.util.ServiceConfigurationError

public open class MainActivity : UnityActivity(), LegacyEngineBinding {
    // Set when focus comes back while the engine is paused; replayed once the engine resumes
    private var pendingFocusRestore: Boolean = false

    // Nesting depth of pauseEngine() calls
    private var pauseDepth: Int = 0

    internal lateinit var bannerHostContainer: RelativeLayout

    /**
     * Filled by showNativeHtml from the felis_native_html_array resource, keyed by the text before
     * the comma; showNativeHtml only adds or overwrites entries, never removes them.
     */
    val nativeHtmlMap: LinkedHashMap<String, String> = linkedMapOf()

    lateinit var displayObstructionsBinding: DisplayObstructionsBinding

    lateinit var notificationBinding: NotificationBinding

    lateinit var countryManagerBinding: CountryManagerBinding

    internal lateinit var _userSupportBinding: UserSupportBinding

    internal lateinit var userStateBinding: UserStateBinding

    lateinit var immersiveMode: ImmersiveMode

    lateinit var largeScreenHandler: LargeScreenActivityHandler

    internal lateinit var widgets: ArrayList<Widget>

    /**
     * Nullable; pause, resume and top-resumed changes refresh it, and each of those calls is
     * skipped while it is null.
     */
    var sceneController: SceneController? = null

    /**
     * Assigned first thing in onCreate from the app component, before any trace call; onStart,
     * onPause, onResume and onStop all run their base calls through it.
     */
    lateinit var performanceTracker: MetricsSink

    /**
     * readyToReceiveMessages registers the reachability listener here, while
     * getInternetConnectionType reads the observer from ServiceLocator.networkComponent instead.
     */
    lateinit var connectivityObserver: ConnectivityObserver

    /**
     * When the inherited enabled flag is set, resumeAndRefresh requests a layout pass on this
     * view's parent and sets the view's elevation to 1.
     */
    lateinit var mainView: ConstraintLayout

    /**
     * Assigned in onCreate from the injector that lazyDisplayObstructions yields, and configured
     * on the window before the base onCreate runs.
     */
    lateinit var displayObstructions: DisplayObstructions

    /**
     * The initializer runs on first read, which happens in onCreate; the value is cast there to
     * MainActivityInjector.
     */
    internal val lazyDisplayObstructions: Lazy<*> = lazy(MainActivityPauseAction(this, 1))

    /**
     * Attached to this activity on every resume; it also receives every activity result and every
     * non-null new intent.
     */
    lateinit var billing: Billing

    lateinit var billingBinding: BillingBinding

    lateinit var appStateMetadataTracker: AppStateMetadataTracker

    lateinit var gameCenterBinding: GameCenterBinding

    lateinit var shareManager: ShareImpl

    lateinit var loadingScreenBinding: LoadingScreenBinding

    lateinit var fileManagerBinding: FileManagerBinding

    lateinit var talkbackBinding: TalkbackBinding

    lateinit var permissionsBinding: PermissionsBinding

    lateinit var authenticationBinding: AuthenticationBinding

    /**
     * Released in onDestroy when set, before the base class is destroyed.
     */
    var gameSession: GameSession? = null

    /**
     * onEngineReady is called on it before the reachability listener is added, and every message
     * in this class goes to the "NativeInterface" receiver.
     */
    lateinit var engineMessenger: EngineMessenger

    lateinit var gameWallBinding: GameWallBinding

    lateinit var sdkBinding: SdkBinding

    lateinit var analytics: BaseAnalytics

    lateinit var complianceBinding: ComplianceBinding

    lateinit var inventoryBinding: InventoryBinding

    lateinit var navigation: Navigation

    lateinit var hostBridge: HostBridge

    /**
     * Calls the base setRequestedOrientation directly, so this class's override, with its fold
     * handling, is not applied a second time to a value that was already chosen.
     */
    private fun applyRequestedOrientation(orientation: Int) {
        super.setRequestedOrientation(orientation)
    }

    /**
     * The base onCreate, which onCreate runs inside the "OnCreateGame" trace before the activity's
     * own setup.
     */
    private fun createEngineSession(bundle: Bundle?) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onCreate (engine part)")
        super.onCreate(bundle)
    }

    /**
     * This method and the wrappers below expose base lifecycle calls to lambdas and to the
     * companion's static entry points, because another class cannot make a super call on this
     * activity.
     */
    private fun stopActivitySuper() {
        super.onStop()
    }

    private fun pauseActivitySuper() {
        super.onPause()
    }

    private fun resumeActivitySuper() {
        super.onResume()
    }

    /**
     * Used by MainActivityAction kind 1, which onBackPressed posts to the UI thread.
     */
    @Suppress("DEPRECATION")
    private fun backPressedSuper() {
        super.onBackPressed()
    }

    private fun startActivitySuper() {
        super.onStart()
    }

    /**
     * The startup gate: onCreate holds the engine with start() while the start-up steps run (consent,
     * permissions, sign-in, splash ad); their onDone (MultiActionFunction0 case 0) releases it here.
     */
    fun handleAction() {
        stop()
    }

    private fun resumeAndRefresh() {
        // Reapplies the immersive system-bar settings on every resume, as onWindowFocusChanged
        // does on each focus gain.
        SystemBarsUtils.applyToWindow(immersiveMode.activity.window, immersiveMode.contentView)
        // resumeEngine lowers pauseDepth by one and resumes the base engine only at zero; a depth
        // of 2, for example, becomes 1 and the engine stays held.
        resumeEngine()
        // The engine is still held paused by someone else, so pause it again on the base level
        if (pauseDepth > 0 && enabled) {
            LogUtils.logger()
            getLogMarker()
            super.pauseEngine()
        }
        // Session timing starts only when anti-addiction is off or its state is not known yet
        // (null).
        SessionTracker.enabled = true
        val antiAddictionEnabled = FelisAntiAddiction.observeEnabled()
        if (antiAddictionEnabled == null || !antiAddictionEnabled.value) {
            val session = ServiceLocator.session
            session.start()
            val scene = session.scene
            // A session with no scene defaults to Gameplay, and a third-party scene resumes its
            // paused timing; any other scene is left as it is.
            if (scene == null) {
                session.scene = Session.Scene.Gameplay
            } else if (scene.isThirdParty) {
                session.resumeSceneTiming()
            }
        }
        billing.attachActivity(this)
        if (enabled) {
            mainView.parent.requestLayout()
            mainView.elevation = 1.0f
        }
        // Marks the app as resumed in the metadata tracker at the end of every resume.
        appStateMetadataTracker.setCurrentState(AdEvents.AdEventType.APP_RESUMED)
    }

    override fun applicationQuit() {
        // A true result from the authentication delegate consumes the quit, and nothing else
        // happens.
        if (AuthenticationDelegate.handleBackPressed(this)) {
            return
        }
        // When the resource flag is set, finishAffinity finishes this activity and those below it
        // with the same affinity. Otherwise a HOME intent sends the user to the home screen and
        // leaves the activity alive.
        if (resources.getBoolean(R.bool.felis_kill_app_on_quit)) {
            finishAffinity()
        } else {
            startActivity(Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME").setFlags(268435456))
        }
        return Unit
    }

    override fun canSendEmail(): Boolean {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "canSendEmail")
        // Probes with a fixed mailto VIEW intent that carries a subject and a body; the result is
        // true when at least one activity can resolve it. No email is sent.
        return this.packageManager.queryIntentActivitiesCompat(android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse("mailto:test@test.com?subject=test&body=test")), 0).isNotEmpty()
    }

    override fun checkCameraHardware(): Boolean {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "checkCameraHardware")
        // Asks the device info whether the "camera" system feature is supported.
        return ServiceLocator.environmentInfo.getDeviceInfo().isFeatureSupported("camera")
    }

    override fun clearFirebaseDeepLink() {
        // Does nothing when no deep-link holder exists for this activity.
        AppContextHolder.firebaseDeepLink(this)?.clearDeepLink()
        return Unit
    }

    override fun clearReminders() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "clearReminders")
        notificationBinding.clearReminders()
        return Unit
    }

    final override fun resetOrientation(): Boolean {
        largeScreenHandler.logOrientation("before resetOrientation()")
        // Looks up this package's declared activities with flag 1 and picks the entry whose name
        // equals the runtime class name, so a subclass uses its own entry. The result is false
        // when the activities array is null or no entry matches.
        val activities = packageManager.getPackageInfoCompat(packageName, 1).activities
        val activityInfo: ActivityInfo? = activities?.firstOrNull { it.name == javaClass.name }
        var changed = false
        val screenOrientation: Int? = activityInfo?.screenOrientation
        if (screenOrientation != null) {
            var orientation: Int = screenOrientation
            val handler = largeScreenHandler
            // On any fold state other than FOLDED, the declared value is saved in the handler and
            // full sensor is requested instead; a declared portrait lock, for example, is kept for
            // later while the screen rotates freely.
            if (handler.foldState != FoldState.FOLDED) {
                handler.savedOrientation = orientation
                orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            }
            if (requestedOrientation != orientation) {
                // Goes to the base class, not to this class's override, which on an unfolded
                // screen would overwrite savedOrientation with the full-sensor value just chosen.
                super.setRequestedOrientation(orientation)
                changed = true
            }
        }
        largeScreenHandler.logOrientation("after resetOrientation()")
        return changed
    }

    override fun dispatchException(msg: String, stackTrace: Array<String>) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "dispatchException")
        // Posted to the UI thread as a DispatchRunnable with selector 2, the message and the
        // engine's stack trace.
        runOnUiThread(DispatchRunnable(msg, 2, stackTrace))
        return Unit
    }

    @SuppressLint(value = ["RestrictedApi"])
    final override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Key code 111 with any action, or key code 4 on action 0, gives the navigation back stack
        // the first chance; a successful pop consumes the event, so the base dispatch never sees
        // it.
        if ((event.keyCode == 111) || (event.keyCode == 4 && event.action == 0)) {
            if (navigation.popBackStack()) {
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Each binding getter returns its lateinit field directly, so a call before the field is
     * assigned throws UninitializedPropertyAccessException.
     */
    override fun getAdManager(): InventoryBinding {
        return inventoryBinding
    }

    /**
     * Most engine queries record a breadcrumb tagged with the marker's name, then read
     * ServiceLocator.environmentInfo.
     */
    override fun getAndroidApiVersion(): Int {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getAndroidApiVersion")
        return ServiceLocator.environmentInfo.getDeviceInfo().sdkVersion
    }

    override fun getAppBuild(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getAppBuild")
        return ServiceLocator.environmentInfo.getAppVersion()
    }

    override fun getAppId(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getAppId")
        return ServiceLocator.environmentInfo.appId
    }

    override fun getAppLanguage(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getAppLanguage")
        return ServiceLocator.environmentInfo.appLanguage
    }

    override fun getAppLocale(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getAppLocale")
        return ServiceLocator.environmentInfo.localeCode
    }

    override fun getAppToken(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getAppToken")
        return ServiceLocator.environmentInfo.getAppToken()
    }

    override fun getAppVersion(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getAppVersion")
        return ServiceLocator.environmentInfo.getAppVersion()
    }

    override fun getAudioManager(): TalkbackBinding {
        return talkbackBinding
    }

    override fun getAuthentication(): AuthenticationBinding {
        return authenticationBinding
    }

    override fun getBatteryInfo(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getBatteryInfo")
        // Serializes the device's battery info to JSON through the preferences' toJson, using
        // BatteryInfo as the declared type.
        return AppComponent.getInstance().getPreferences().toJson(com.ixtenix.felis.core.info.BatteryInfo::class.java, ServiceLocator.environmentInfo.getDeviceInfo().batteryInfo)
    }

    override fun getCommonQueryParams(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getCommonQueryParams")
        // A missing uid is passed to the provider as the literal text "null".
        val params = ServiceLocator.networkComponent.commonQueryParamsProvider.getQueryParams(null, ServiceLocator.environmentInfo.uid ?: "null")
        return try {
            val json = JSONObject()
            // Values are put as they come; any JSONException, for example from a non-finite
            // number, makes the whole result "{}" rather than a partial object.
            for (key in params.keys) {
                json.put(key, params[key])
            }
            json.toString()
        } catch (e: JSONException) {
            LogUtils.logger()
            "{}"
        }
    }

    override fun getCommonQueryParamsString(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getCommonQueryParamsString")
        // The same parameters as getCommonQueryParams, but encoded as a query string instead of
        // JSON.
        return ServiceLocator.networkComponent.commonQueryParamsProvider.getQueryParams(null, ServiceLocator.environmentInfo.uid ?: "null").encodeQuery()
    }

    override fun getCompactAppName(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getCompactAppName")
        return ServiceLocator.environmentInfo.getAppName()
    }

    override fun getComplianceManagerWrapper(): ComplianceBinding {
        return complianceBinding
    }

    override fun getCountryCode(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getCountryCode")
        return ServiceLocator.environmentInfo.countryCode
    }

    override fun getDisplayObstructionsInfo(): String {
        return displayObstructionsBinding.getDisplayObstructionsInfo()
    }

    override fun getFileManager(): FileManagerBinding {
        return fileManagerBinding
    }

    override fun getFirebaseDeepLink(): String? {
        // The result is null when this activity has no deep-link holder or the holder has no link.
        val firebaseDeepLink = AppContextHolder.firebaseDeepLink(this)
        return firebaseDeepLink?.deepLink()
    }

    override fun getGameCenter(): GameCenterBinding {
        return gameCenterBinding
    }

    override fun getGameWallPlugin(): GameWallBinding {
        return gameWallBinding
    }

    override fun getGplay(): Boolean {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getGplay")
        return PlayStoreChecker.isFromPlayStore(this)
    }

    override fun getInAppEventData(): String {
        // Stores the application context in the shared holder before lazyData is read. The result
        // is "{}" when there is no data or the data has no event data.
        if (AppContextHolder.context == null) {
            AppContextHolder.context = applicationContext
        }
        return (AppContextHolder.lazyData.value as InAppData?)?.eventData() ?: "{}"
    }

    override fun getInternalStoragePath(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getInternalStoragePath")
        return ServiceLocator.environmentInfo.internalStoragePath
    }

    override fun getInternetConnectionType(): Int {
        // The breadcrumb for this query is recorded only when the
        // sab_internet_connection_breadcrumb_enabled resource is true.
        if (resources.getBoolean(R.bool.sab_internet_connection_breadcrumb_enabled)) {
            ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getInternetConnectionType")
        }
        // Maps to the engine's codes: 0 when no connection type is known (null), 1 for mobile and
        // 2 for wifi.
        return when (ServiceLocator.networkComponent.connectivityObserver.getConnectionType()) {
            null -> 0
            ConnectivityObserver.ConnectionType.Wifi -> 2
            ConnectivityObserver.ConnectionType.Mobile -> 1
        }
    }

    override fun getLibraryVersion(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getLibraryVersion")
        ServiceLocator.environmentInfo
        // Returns a fixed string, the same one getPromoLibraryVersion returns.
        return "30.4.0"
    }

    override fun getLoadingScreen(): LoadingScreenBinding {
        return loadingScreenBinding
    }

    override fun getPermissions(): PermissionsBinding {
        return permissionsBinding
    }

    override fun getPlatform(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getPlatform")
        return ServiceLocator.environmentInfo.platform
    }

    override fun getPromoLibraryVersion(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getPromoLibraryVersion")
        ServiceLocator.environmentInfo
        return "30.4.0"
    }

    override fun getSelsaNixManager(): InventoryBinding.SelsaNixBinding {
        return inventoryBinding.selsaNix
    }

    override fun getPublisherId(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getPublisherId")
        return ServiceLocator.environmentInfo.getPublisherId()
    }

    override fun getPurchaseManagerWrapper(): BillingBinding {
        return billingBinding
    }

    /**
     * Builds the restore id from the logged-in player id and the configured prefixes.
     *
     * @return "prefix|playerId" or "prefix|secondPrefix|playerId", or null without a player id
     */
    override fun getRestoreId(): String? {
        val playerId: String? = getAuthentication().playerId
        if (playerId != null && playerId.length > 0) {
            val string = getString(R.string.felis_restore_id_prefix)
            val string2 = getString(R.string.felis_restore_id_second_prefix)
            // An empty first prefix throws IllegalArgumentException. With prefixes "a" and "" and
            // player "p7" the result is "a|p7"; with a second prefix "b" it is "a|b|p7".
            require(string.length != 0) { "invalid restore id prefix: " + string }
            return if (string2.length == 0) string + "|" + playerId else string + "|" + string2 + "|" + playerId
        } else {
            return null
        }
    }

    override fun getServerBaseUrl(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getServerBaseUrl")
        return ServiceLocator.networkComponent.serviceDiscovery.baseUrl
    }

    override fun getStoreGroup(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getStoreGroup")
        return ServiceLocator.environmentInfo.getAppStoreGroup()
    }

    override fun getSystemFeatureController(feature: String): SystemFeature? {
        return ServiceLocator.environmentInfo.getDeviceInfo().getSystemFeature(feature)
    }

    override fun getUid(): String? {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getUid")
        return ServiceLocator.environmentInfo.uid
    }

    override fun getUserAgentName(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getUserAgentName")
        // Removes every occurrence of " (gzip)" from the user agent name.
        return ServiceLocator.environmentInfo.getUserAgentName().replace(" (gzip)", "")
    }

    override fun getUserCountryCodeOverride(): String? {
        return countryManagerBinding.getUserCountryCodeOverride()
    }

    override fun getUserStateBinding(): UserStateBinding {
        return userStateBinding
    }

    override fun getUserSupportBinding(): UserSupportBinding {
        return _userSupportBinding
    }

    override fun getWebQueryParamsString(): String {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "getWebQueryParamsString")
        return ServiceLocator.networkComponent.webQueryParamsProvider.getParams().encodeQuery()
    }

    override fun isAppInstalled(appId: String): Boolean {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "isAppInstalled")
        // Any exception from the package lookup, such as an unknown package, counts as not
        // installed.
        return runCatching { this.packageManager.getPackageInfoCompat(appId, 1) }.isSuccess
    }

    override fun launchInAppReview() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "launchInAppReview")
        // Wraps the application context in an instance factory and builds a ContextFactory and a
        // double-checked provider on each call, so nothing is cached between calls. A null result
        // from the provider skips the launch.
        val contextHolder: Factory<Context> = InstanceFactory.create(this.applicationContext)
        val contextFactory = ContextFactory(contextHolder)
        (DoubleCheck.provider(contextFactory).get() as ReviewLauncher?)?.launchReview()
        return Unit
    }

    override fun launchZalreVio(packageName: String) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "launchZalreVio")
        // Follows the service-loader pattern over a fixed list holding one
        // PlayStoreInstallLauncher, and a failure while building that list is rethrown as
        // ServiceConfigurationError.
        val iterator: Iterator<InlineInstaller> = try {
            listOf<InlineInstaller>(PlayStoreInstallLauncher()).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
        val installers = ArrayList<InlineInstaller>()
        // Each installer is loaded with this activity before it is collected; more than one
        // collected installer is an error, and the single one launches the given package.
        while (iterator.hasNext()) {
            val installer = iterator.next()
            installer.load(this)
            installers.add(installer)
        }
        if (installers.size > 1) {
            throw IllegalStateException("Multiple implementations available when expecting only one for: '" + InlineInstaller::class.java.name + "'")
        }
        installers.firstOrNull()?.launch(this, packageName)
        return Unit
    }

    override fun loadGridData(): String? {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "loadGridData")
        // Blocks the calling thread on GridDataTask through CoroutineCompat.runBlockingWithTimeout
        // and returns its result, which may be null.
        return CoroutineCompat.runBlockingWithTimeout(GridDataTask(2, null))
    }

    override fun logAppsFlyerEvent(eventName: String, params: String?) {
        // Null params give an empty map, and malformed params throw JsonSyntaxException from
        // parseJsonMap; the event is logged with the GAME type.
        analytics.logTrackerEvent(AnalyticsEvent.ParamEvent(AnalyticsEventType.GAME, eventName, parseJsonMap(params) ?: emptyMap()))
        return Unit
    }

    override fun mustShowCountryCodeOverride(): Boolean {
        return countryManagerBinding.mustShowCountryCodeOverride()
    }

    override fun nativeLogging(enabled: Boolean) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "nativeLogging")
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The base class, billing and the authentication delegate each see every result, in that
        // order.
        super.onActivityResult(requestCode, resultCode, data)
        billing.onActivityResult(requestCode, resultCode, data)
        AuthenticationDelegate.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onAdjustmentChange() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onAdjustmentChange")
        ServiceLocator.config.refresh(PendingRefreshReason.UserStateAdjusted)
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        displayObstructions.onAttachedToWindow()
    }

    @SuppressLint(value = ["MissingSuperCall"])
    final override fun onBackPressed() {
        // The base back handling is not called here; it runs later on the UI thread through
        // MainActivityAction kind 1, after dispatchKeyEvent has given navigation its chance.
        runOnUiThread(MainActivityAction(this, 1))
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onConfigurationChanged")
        // The inventory's selsaNix, the orientation log and the loading-screen reset all run
        // before the base class sees the new configuration.
        inventoryBinding.selsaNix.onConfigurationChanged(newConfig)
        largeScreenHandler.logOrientation("onConfigurationChanged")
        getLoadingScreen().resetLoading()
        super.onConfigurationChanged(newConfig)
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        // A notification's launch extras, for the notification binding's next resume.
        NotificationBinding.LaunchExtras.launchExtras = intent.extras
        // The component is cast to AppComponentImpl, so any other component type throws
        // ClassCastException here, before anything else is set up.
        this.performanceTracker = (ServiceLocator.component as AppComponentImpl).subscriptionProvider.get()
        (ServiceLocator.component as AppComponentImpl).fileUploader.get().observe(lifecycle)
        // Reading the lazy value runs its initializer, and the window is configured before the
        // engine's base onCreate.
        displayObstructions = (lazyDisplayObstructions.value as MainActivityInjector).getNavigationComponent()
        displayObstructions.configureWindow()
        if (performanceTracker.isActive()) {
            performanceTracker.flush()
        }
        // The engine part (the base onCreate) runs first, then LinkHandler on API 34 and above,
        // then the activity's own setup in MainActivityCreate under the "OnCreateFelis" trace.
        performanceTracker.trace("OnCreateGame") { createEngineSession(savedInstanceState) }
        if (Build.VERSION.SDK_INT >= 34) {
            LinkHandler.install(this)
        }
        performanceTracker.trace("OnCreateFelis", MainActivityCreate(this, savedInstanceState))
    }

    final override fun onDestroy() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onDestroy")
        gameSession?.release()
        super.onDestroy()
    }

    final override fun onEnterParentalMode() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onEnterParentalMode")
        analytics.setTrackingEnabled(true)
    }

    override fun onEnterVideoGallery(source: String) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onEnterVideoGallery")
        // Launched on the gallery's scope, so this call returns without waiting for onEnter;
        // onExitVideoGallery works the same way with onExit.
        FelisVideoGallery.scope.launch {
            onEnter(source)
        }
    }

    final override fun onExitParentalMode() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onExitParentalMode")
        analytics.setTrackingEnabled(false)
    }

    override fun onExitVideoGallery() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onExitVideoGallery")
        FelisVideoGallery.scope.launch {
            onExit()
        }
    }

    override fun onGameTransition(reason: Int) {
        // The engine's transition reason is passed unchanged to the anti-addiction dialog.
        FelisAntiAddiction.showDialog(this, reason)
    }

    final override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later intent reads return this intent. The launch extras are replaced,
        // becoming null for a null intent, and billing sees only non-null intents.
        setIntent(intent)
        NotificationBinding.LaunchExtras.launchExtras = intent?.extras
        if (intent != null) {
            billing.handleIntent(intent)
        }
    }

    final override fun onPause() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onPause")
        // The base pause runs under "OnPauseGame", then MainActivityPauseAction with selector 0
        // under "OnPauseFelis", and the scene controller refreshes last; onResume follows the same
        // order with resumeAndRefresh.
        performanceTracker.trace("OnPauseGame") { pauseActivitySuper() }
        performanceTracker.trace("OnPauseFelis", MainActivityPauseAction(this, 0))
        sceneController?.refresh()
        return Unit
    }

    final override fun onResume() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onResume")
        performanceTracker.trace("OnResumeGame") { resumeActivitySuper() }
        performanceTracker.trace("OnResumeFelis") { resumeAndRefresh() }
        sceneController?.refresh()
        return Unit
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Hands the outgoing bundle to navigation after the base class has written its own state.
        navigation.restoreState(outState)
    }

    final override fun onStart() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onStart")
        performanceTracker.trace("OnStartGame") { startActivitySuper() }
        return Unit
    }

    final override fun onStop() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onStop")
        // Every widget is told to stop before the base class stops.
        widgets.forEach { widget ->
            widget.onStop()
        }
        performanceTracker.trace("OnStopGame") { stopActivitySuper() }
        return Unit
    }

    final override fun onTopResumedActivityChanged(isTopResumedActivity: Boolean) {
        super.onTopResumedActivityChanged(isTopResumedActivity)
        sceneController?.refresh()
    }

    override fun onUserStateRestore() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "onUserStateRestore")
        ServiceLocator.config.refresh(PendingRefreshReason.UserStateRestored)
    }

    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        LogUtils.logger()
        getLogMarker()
        // A focus gain while the engine is held (enabled, with pauseDepth above zero) is kept from
        // the base class and replayed by resumeEngine. A focus loss, or a gain while the engine is
        // not held, clears any pending replay and is passed on at once.
        if (hasFocus && enabled && pauseDepth > 0) {
            pendingFocusRestore = true
        } else {
            pendingFocusRestore = false
            super.onWindowFocusChanged(hasFocus)
        }
        val mode = immersiveMode
        // System bars are reapplied on every focus gain, including one whose base call was
        // deferred.
        if (hasFocus) {
            SystemBarsUtils.applyToWindow(mode.activity.window, mode.contentView)
        }
    }

    override fun openApp(appId: String): Boolean {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "openApp")
        // Any exception from starting the app, for example when there is no launch intent, gives
        // false.
        return runCatching { startActivity(packageManager.getLaunchIntentForPackage(appId)) }.isSuccess
    }

    override fun openAppInfoDialog() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "openAppInfoDialog")
        // Opens the system's application details settings for this package.
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + getPackageName())).setFlags(268435456)
        startActivity(intent)
        return Unit
    }

    override fun openShareDialog(shareUrl: String?, body: String, dialogTitle: String?) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "openShareDialog")
        // Posted to the UI thread; only the body and the dialog title reach the share manager.
        runOnUiThread(ShareDialogRunnable(this, dialogTitle, body))
    }

    override fun openUrl(url: String) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "openUrl")
        // Posted to the UI thread as a TaskRunnable with selector 2 and the URL.
        runOnUiThread(TaskRunnable(this, 2, url))
    }

    override fun openVideoGallery(videoLang: String?, parentalLang: String?) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "openVideoGallery")
        FelisVideoGallery.open(this, videoLang, parentalLang, MultiActionSupplier(0, this)::invoke, FullscreenCloseCallback(parentalLang, this))
    }

    override fun pauseToHome() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "pauseToHome")
        // MainActivityAction kind 0 moves the whole task to the background without finishing the
        // activity.
        runOnUiThread(MainActivityAction(this, 0))
    }

    override fun afterFirstRoomSceneLoad() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "afterFirstRoomSceneLoad")
        inventoryBinding.selsaNix.closeNews()
    }

    override fun readyToReceiveMessages() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "readyToReceiveMessages")
        // The messenger is marked ready first. The listener then reports network changes to the
        // engine as "true" on availability and "false" on loss.
        engineMessenger.onEngineReady()
        connectivityObserver.addListener(object : ConnectivityObserver.OnNetworkAvailableListener {
            override fun onNetworkAvailable() {
                engineMessenger.sendMessage("NativeInterface", "_OnInternetReachabilityChange", "true")
            }

            override fun onNetworkLost() {
                engineMessenger.sendMessage("NativeInterface", "_OnInternetReachabilityChange", "false")
            }
        })
        return Unit
    }

    override fun reportBreadcrumb(message: String) {
        ErrorReporter.recordBreadcrumb(message)
    }

    override fun reportBreadcrumbWithMetadata(message: String, metadataJson: String, type: String) {
        // parseJsonMap returns null for an empty document, so empty metadata throws
        // NullPointerException here. Malformed JSON throws JsonSyntaxException, and a type name
        // unknown to ReportType makes valueOf throw IllegalArgumentException.
        val metadata = parseJsonMap(metadataJson)!!
        ErrorReporter.recordTypedEvent(message, metadata, ReportType.valueOf(type))
    }

    override fun reportNonFatalError(message: String, stackTrace: Array<String>) {
        // Records the engine error as a non-fatal exception, while saveAndSendStackTrace hands the
        // same kind of exception, with this activity, to reportEngineException.
        ErrorReporter.recordException(EngineException.getEngineException(message, stackTrace))
    }

    override fun saveAndSendStackTrace(message: String, stackTrace: Array<String>) {
        ErrorReporter.reportEngineException(EngineException.getEngineException(message, stackTrace), this)
    }

    override fun setReminders(jsonString: String) {
        notificationBinding.setReminders(jsonString)
    }

    final override fun setRequestedOrientation(requestedOrientation: Int) {
        largeScreenHandler.logOrientation("before setRequestedOrientation(" + LargeScreenActivityHandler.orientationName(requestedOrientation) + ")")
        enabled
        val handler = largeScreenHandler
        val orientation: Int
        // When FOLDED, the request passes unchanged. Otherwise a portrait request, for example, is
        // saved in savedOrientation and full sensor is applied; the "after" log still names the
        // requested value, not the applied one.
        if (handler.foldState == FoldState.FOLDED) {
            orientation = requestedOrientation
        } else {
            // Remember the requested orientation and let the unfolded screen rotate freely
            handler.savedOrientation = requestedOrientation
            orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
        // Goes straight to the base class, so the value chosen above is not processed again by
        // this override.
        applyRequestedOrientation(orientation)
        largeScreenHandler.logOrientation("after setRequestedOrientation(" + LargeScreenActivityHandler.orientationName(requestedOrientation) + ")")
    }

    override fun setUserCountryCodeOverride(countryCode: String) {
        countryManagerBinding.setUserCountryCodeOverride(countryCode)
    }

    override fun showNativeHtml(what: String) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "showNativeHtml")
        runCatching {
            // Each array item is "key,value", and trailing empty parts are dropped before
            // counting. "terms,terms.html" maps terms to terms.html, while "a,b,c" and "a," are
            // both skipped. The array is parsed again on every call, and repeated keys are
            // overwritten.
            resources.getStringArray(R.array.felis_native_html_array).forEach { element: String ->
                val parts = Regex(",").split(element, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (parts.size == 2) {
                    nativeHtmlMap.put(parts[0], parts[1])
                }
            }
        }.onFailure {
            // A parse failure is only logged; the HTML is still shown with whatever entries the
            // map holds.
            LogUtils.logger()
            getLogMarker().name
        }
        // The value chosen from the current configuration's orientation is passed to DelayedAction
        // together with the requested page.
        val orientation = if ((resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) 7 else 6
        runOnUiThread(DelayedAction(orientation, 0, this, what))
    }

    override fun showSettingsActivity() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "showSettingsActivity")
        // Posted to the UI thread as the runnable with selector 0.
        runOnUiThread(MainActivityRunnable(0, this))
    }

    override fun startSendingLogsViaEmail(subject: String?, developerEmail: String?, playerEmail: String?, attachmentUris: Array<String>?) {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "startSendingLogsViaEmail")
        runOnUiThread(SendLogsRunnable(this, subject, developerEmail, playerEmail, attachmentUris))
    }

    final override fun pauseEngine() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "pauseEngine")
        // Two pauses give a depth of 2, and only the first reaches the base class; the same number
        // of resumeEngine calls must follow before the engine runs again.
        pauseDepth++
        LogUtils.logger()
        getLogMarker()
        if (pauseDepth == 1) {
            super.pauseEngine()
        }
    }

    final override fun resumeEngine() {
        ErrorReporter.recordTaggedBreadcrumb(getLogMarker().name, "resumeEngine")
        // The depth never drops below 0, so a resume at depth 0 still reaches the base resume.
        if (pauseDepth > 0) {
            pauseDepth--
        }
        LogUtils.logger()
        getLogMarker()
        if (pauseDepth == 0) {
            // The deferred focus gain is replayed before the base engine resumes.
            if (pendingFocusRestore) {
                pendingFocusRestore = false
                LogUtils.logger()
                getLogMarker()
                super.onWindowFocusChanged(true)
            }
            super.resumeEngine()
        }
    }

    @Suppress(names = ["DEPRECATION"])
    override fun addBqEvent(data: ByteArray) {
        // Forwards the raw serialized event bytes to analytics unchanged; the plural overload
        // forwards the whole array in one call.
        analytics.logSerializedEvent(data)
        return Unit
    }

    @Suppress(names = ["DEPRECATION"])
    override fun addBqEvents(data: Array<ByteArray>) {
        analytics.logEvents(data)
        return Unit
    }

    override fun addErrorReportingMetadata(section: String, metadataJson: String) {
        // The same null and parse rules as reportBreadcrumbWithMetadata apply. The parsed map goes
        // to each listener in turn, and nothing happens when the listener list is null.
        val metadata = parseJsonMap(metadataJson)!!
        ErrorReporter.listeners?.forEach { listener ->
            listener.onMetadataMessage(section, metadata)
        }
    }

    override fun addErrorReportingMetadata(section: String, key: String, metadata: String) {
        // Passes the key and its value string through without parsing.
        ErrorReporter.recordEvent(section, key, metadata)
    }

    /**
     * Forwards the video gallery's readiness to the engine as "_SetVideoGalleryReady" with "true"
     * or "false".
     */
    public class VideoGalleryReadyListener : VideoGalleryCallback {
        public constructor(activity: MainActivity) {
            this.activity = activity
        }

        private val activity: MainActivity

        override fun onReady(ready: Boolean) {
            activity.engineMessenger.sendMessage("NativeInterface", "_SetVideoGalleryReady", ready.toString())
        }
    }

    /**
     * Runs one of the activity's UI-thread actions, picked by [kind]: 0 sends the task to the
     * background (pauseToHome), 1 goes on with the base class's back handling (onBackPressed).
     */
    public class MainActivityAction(private val activity: MainActivity, private val kind: Int) : Runnable {
        override fun run() {
            when (kind) {
                // The activity is not finished; the engine keeps its state behind the home screen.
                0 -> activity.moveTaskToBack(true)
                else -> activity.backPressedSuper()
            }
        }
    }

    /**
     * The engine's share dialog: shares [body] as text through the share manager, with [caption]
     * as the chooser title.
     */
    public class ShareDialogRunnable(private val activity: MainActivity, private val caption: String?, private val body: String) : Runnable {
        override fun run() {
            // The chooser title may be null and is passed on as given.
            activity.shareManager.shareText(caption, body)
        }
    }

    public companion object {
        const val DEFAULT_VALUE: Int = 0

        /**
         * Parses a JSON object into a map with Gson, accepting lenient syntax such as unquoted
         * names. It returns null for null input or an empty document and rejects trailing content:
         * '{"a":1}' gives a mapped to 1.0, while '{"a":1} x' throws "not fully consumed".
         */
        @JvmStatic
        fun parseJsonMap(json: String?): Map<String, Any>? {
            if (json == null) {
                return null
            }
            val gson = Gson()
            @Suppress("UNCHECKED_CAST")
            val typeToken = TypeToken.get(object : TypeToken<HashMap<String, Any>>() {}.type) as TypeToken<HashMap<String, Any>>
            val reader = JsonReader(StringReader(json))
            val previousStrictness = Strictness.LEGACY_STRICT
            reader.strictness = previousStrictness
            // The reader is made lenient only for the read below, and the finally block restores
            // the earlier setting.
            reader.strictness = Strictness.LENIENT
            // An empty document yields null instead of an error
            var isEmpty = true
            val read: Any? = try {
                reader.peek()
                // isEmpty is cleared only once peek finds a token, so an EOF after that point is a
                // syntax error rather than an empty document.
                isEmpty = false
                gson.getAdapter(typeToken).read(reader)
            } catch (e: EOFException) {
                if (!isEmpty) {
                    throw JsonSyntaxException(e)
                }
                null
            } catch (e: IllegalStateException) {
                throw JsonSyntaxException(e)
            } catch (e: IOException) {
                throw JsonSyntaxException(e)
            } catch (e: AssertionError) {
                // The AssertionError is rethrown with the Gson version added to its message.
                throw AssertionError("AssertionError (GSON 2.11.0): " + e.message, e)
            } finally {
                reader.strictness = previousStrictness
            }
            if (read != null) {
                try {
                    // The trailing-content check runs only when a value was read; a null read
                    // skips it.
                    if (reader.peek() != JsonToken.END_DOCUMENT) {
                        throw JsonSyntaxException("JSON document was not fully consumed.")
                    }
                } catch (e: MalformedJsonException) {
                    throw JsonSyntaxException(e)
                } catch (e: IOException) {
                    throw JsonIOException(e)
                }
            }
            @Suppress("UNCHECKED_CAST")
            return read as Map<String, Any>?
        }

        // Entry points the merged lambda classes (ArgFunction1, DeferredTask, ThunkFunction0,
        // MainActivityFunction0, SwitchFunction0, ServiceFunction0) call with the activity.
        @JvmStatic
        fun applyRequestedOrientation(activity: MainActivity, orientation: Int) = activity.applyRequestedOrientation(orientation)

        @JvmStatic
        fun createEngineSession(activity: MainActivity, bundle: Bundle?) = activity.createEngineSession(bundle)

        @JvmStatic
        fun pauseActivitySuper(activity: MainActivity) = activity.pauseActivitySuper()

        @JvmStatic
        fun stopActivitySuper(activity: MainActivity) = activity.stopActivitySuper()

        @JvmStatic
        fun resumeActivitySuper(activity: MainActivity) = activity.resumeActivitySuper()

        @JvmStatic
        fun resumeAndRefresh(activity: MainActivity) = activity.resumeAndRefresh()

        /**
         * Builds a new MainActivityComponent on every call from the application context and the
         * activity, which is passed three times.
         */
        @JvmStatic
        fun createDependency(activity: MainActivity) =
            app.di3.MainActivityComponent(activity.applicationContext, activity, activity, activity)

        /**
         * Every breadcrumb in this class is tagged with this marker's name, "MainActivity".
         */
        @JvmStatic
        fun getLogMarker(): Marker {
            return MarkerFactory.getMarker("MainActivity")
        }
    }
}
