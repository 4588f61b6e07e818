/*
 * Answers app, device and locale queries for the rest of the program, mostly through lazily
 * computed values that are logged with a marker on first read. Resource strings, build constants
 * and the default Locale feed these values, while the uid and advertising id come from injected
 * helpers. The instance registers itself on the application lifecycle in its constructor. Each
 * stop that follows a start refreshes the advertising id and clears the four locale-derived
 * caches, so the next read picks up the current default Locale. The first-launch flag is read and
 * cleared once in shared preferences on the storage dispatcher, then kept in memory.
 */
package app.device

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.lazy.LogUtils
import app.util.SynchronizedLazy
import app.util.logWithMarker
import app.util.getSignatureHashes
import com.ixtenix.coloring.BuildConfig
import com.ixtenix.coloring.R
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.info.AppBuildType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import lifecycle.LifecycleHolder
import java.util.Locale
import uid.UidRetriever
import dagger.Lazy

/**
 * [EnvironmentInfo] implementation that retrieves data from the application context and
 * the application state. Locale-dependent properties are reset when the lifecycle stops.
 */
internal class EnvironmentInfoImpl(
    applicationState: LifecycleHolder,
    val context: Context,
    private val uidRetriever: UidRetriever,
    private val advertisingIdInfoManager: AdvertisingIdManager,
    val prefs: Lazy<SharedPreferences>,
    private val deviceInfo: DeviceInfoProvider,
    private val storageDispatcher: CoroutineDispatcher,
) : EnvironmentInfo2, DefaultLifecycleObserver {

    val logger = LogUtils.getLogger()

    /**
     * Captured once when the instance is built, so it reflects construction time rather than the
     * time of each read.
     */
    override val startTimeMillis = System.currentTimeMillis()

    /**
     * logWithMarker hands back the value it logs, which is why each lazy below can wrap its result
     * in that call.
     */
    override val platform by SynchronizedLazy { logger.logWithMarker("Platform", Android.NAME) }

    override fun getAppBuildType() = appBuildType.value

    override fun getAppToken() = appToken.value

    override fun getAppVersion() = appVersion.value

    override fun getBundleId() = bundleId.value

    override fun getDeviceModel() = deviceModel.value

    override fun getSessionTimeout() = sessionTimeout.value

    override fun getUserAgentName() = userAgentName.value

    override fun getAppName() = context.getString(R.string.felis_app_name_compact)

    override val uid get() = uidRetriever.uid

    override fun getPublisherId() = context.getString(R.string.felis_app_publisher_id)

    override fun getAppStoreGroup() = context.getString(R.string.felis_app_store_group)

    override suspend fun fetchUid() = uidRetriever.awaitUid()

    override fun getAdvertisingId(): String? = advertisingId.value

    override fun getCertificateFingerprint() =
        getSignatureHashes(context, context.packageName).firstOrNull()

    override suspend fun getEncodedAdvertisingId(compliance: Compliance) =
        advertisingIdInfoManager.requireLimitedEncodedAdvertisingId(compliance)

    override fun getDeviceInfo() = deviceInfo

    /**
     * Returns the cached answer when there is one. Otherwise it switches to the storage dispatcher
     * and checks the cache again under the instance lock, so concurrent first callers read and
     * write the preference only once. A missing key defaults to true and is immediately stored as
     * false: after a fresh install the first process gets true from every call, and later
     * processes get false.
     */
    override suspend fun isFirstLaunch(): Boolean =
        firstLaunchCache ?: withContext(storageDispatcher) {
            synchronized(this@EnvironmentInfoImpl) {
                firstLaunchCache ?: run {
                    val prefs = prefs.get()
                    val first = prefs.getBoolean("EnvironmentInfo.$IS_FIRST_LAUNCH", true)
                    if (first) {
                        prefs.edit { putBoolean("EnvironmentInfo.$IS_FIRST_LAUNCH", false) }
                    }
                    firstLaunchCache = first
                    return@withContext first
                }
            }
        }

    private var firstLaunchCache: Boolean? = null

    override val appId by lazy {
        logger.logWithMarker("AppId", context.getString(R.string.felis_app_id))
    }

    private val bundleId = lazy {
        logger.logWithMarker("BundleId", context.getString(R.string.felis_app_bundle_id))
    }

    override val appVersionCode by lazy { VersionCodeAndLocaleSupplier(this, 0).invoke() as Long }

    override val installerPackageName by lazy { UserAgentSupplier(this, 1).invoke() }

    private val appVersion = lazy {
        logger.logWithMarker("AppVersion", BuildConfig.VERSION_NAME)
    }

    private val appToken = lazy {
        logger.logWithMarker("AppToken", context.getString(R.string.felis_app_token))
    }

    /**
     * The integer resource is logged as an Int and then widened to Long.
     */
    private val sessionTimeout = lazy {
        logger.logWithMarker(
            "SessionTimeout",
            context.resources.getInteger(R.integer.felis_trackingSession_timeout)
        ).toLong()
    }

    private val deviceModel = lazy {
        // Manufacturer and model are joined with one space, for example "Acme" and "X1" give "Acme
        // X1".
        logger.logWithMarker("DeviceModel", Build.MANUFACTURER + " " + Build.MODEL)
    }

    /**
     * Chosen from BuildConfig.DEBUG at first read, so it follows the build flag this class was
     * compiled with.
     */
    private val appBuildType = lazy {
        @Suppress("Unused")
        (logger.logWithMarker(
            "AppBuildType",
            if (BuildConfig.DEBUG) AppBuildType.DEBUG else AppBuildType.RELEASE
        ))
    }

    private val advertisingId = lazy {
        null
    }

    private val userAgentName = lazy {
        logger.logWithMarker("UserAgentName", context.getString(R.string.felis_app_user_agent_name))
    }

    /**
     * Uses SynchronizedLazy rather than lazy because onStop calls reset on it. The same holds for
     * the other three locale values.
     */
    private val appLanguageLazy = SynchronizedLazy {
        logger.logWithMarker("AppLanguage", Locale.getDefault().language)
    }

    override val appLanguage by appLanguageLazy

    /**
     * Reuses countryCode, so both properties carry the same string.
     */
    private val localeCodeLazy = SynchronizedLazy {
        logger.logWithMarker("LocaleCode", countryCode)
    }

    override val localeCode by localeCodeLazy

    /**
     * Formats the cached Locale as the language, a hyphen and the lowercased country. A default
     * Locale of en_US yields "en-us", and one with no country yields "en-".
     */
    private val countryCodeLazy = SynchronizedLazy {
        logger.logWithMarker("CountryCode", locale.getValue().run { "$language-${country.lowercase()}" })
    }

    override val countryCode by countryCodeLazy

    private val locale = SynchronizedLazy {
        logger.logWithMarker("Locale", Locale.getDefault())
    }

    override val internalStoragePath by lazy {
        logger.logWithMarker("InternalStoragePath", context.filesDir.absolutePath)
    }

    /**
     * Set by onStart and checked by onStop, so the refresh-and-reset work runs once per start and
     * not on a stop that has no start before it.
     */
    private var resumed = false

    /**
     * Registering in the constructor means lifecycle callbacks can reach this instance as soon as
     * it exists. resumed and the lazies above are declared earlier, so they are already
     * initialized by then.
     */
    init {
        advertisingIdInfoManager.refreshAdvertisingId()

        // registering itself to the application state
        applicationState.lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        resumed = true
    }

    override fun onStop(owner: LifecycleOwner) {
        if (!resumed) {
            return
        }
        resumed = false

        advertisingIdInfoManager.refreshAdvertisingId()

        // All four locale caches are cleared together because localeCode and countryCode are
        // derived from locale. Clearing only locale would leave them holding the old text.
        locale.reset()
        appLanguageLazy.reset()
        localeCodeLazy.reset()
        countryCodeLazy.reset()
    }

    override fun getAdvertisingIdInfo() = advertisingIdInfoManager.advertisingIdInfo

    companion object {

        private const val IS_FIRST_LAUNCH = "isFirstLaunch"
    }
}
