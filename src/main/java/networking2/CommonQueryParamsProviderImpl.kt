/*
 * Builds the ordered set of common query parameters sent with network requests: app and platform
 * identifiers, language and country, device model, memory, OS and CPU ABI, network state, screen
 * metrics, time-zone offset, install-source checks, and optionally a signature with its timestamp.
 * collectCommonParams looks up the advertising id and hands it to getQueryParams as the user id.
 * getQueryParams gathers values of mixed types in insertion order and turns each into a String at
 * the end, so the map's order is the order the parameters are added. generateSignatureParams
 * builds only the signature pair, signed over the advertising id.
 */
package networking2

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.res.ResourcesCompat
import app.device.EnvironmentInfo
import app.signature.SignatureMagic
import app.signature.SignatureProvider
import app.util.PlayStoreChecker
import app.util.queryIntentActivitiesCompat
import com.ixtenix.coloring.R
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

class CommonQueryParamsProviderImpl(
    private val context: Context,
    private val config: Config,
    private val compliance: Compliance,
    private val environmentInfo: EnvironmentInfo,
    private val signatureProvider: SignatureProvider,
    private val connectivityObserver: ConnectivityObserver
) : CommonQueryParamsProvider {

    /**
     * Lazy, so the loader runs once on first access and every later call reuses that result,
     * including null.
     */
    private val nativeAppLinkValue by lazy {
        loadNativeAppLinkValue()
    }

    // The tree holds no source for the nALV value, so it stays null and the key is omitted.
    private fun loadNativeAppLinkValue(): String? = null

    override suspend fun collectCommonParams(signatureMagic: SignatureMagic?): Map<String, String> {
        // A null advertising id becomes an empty string, so it is still signed and sent as the
        // user id.
        return getQueryParams(signatureMagic, environmentInfo.getAdvertisingId().orEmpty())
    }

    override fun getQueryParams(signatureMagic: SignatureMagic?, uid: String): LinkedHashMap<String, String> {
        // Values are held as Any? so numbers and booleans can be put directly; the final
        // mapValuesTo calls toString on each, so a null value would become the text "null".
        return linkedMapOf<String, Any?>().apply {
            val environmentInfo = environmentInfo
            // The offset arrives in milliseconds and is truncated to whole seconds, e.g. 19800000
            // ms gives 19800.
            val timeZoneOffset = TimeUnit.MILLISECONDS.toSeconds(environmentInfo.getDeviceInfo().timeZoneOffset.toLong())
            val deviceInfo = environmentInfo.getDeviceInfo()

            // runBlocking holds the calling thread until the suspending config lookup returns,
            // because getQueryParams itself is not suspending.
            val clientCountryCode = runBlocking {
                val generalConfig = config.getGeneral()
                generalConfig?.clientCountryCode
            }

            put("aId", environmentInfo.appId)
            put("aV", environmentInfo.getAppVersion())
            put("p", environmentInfo.platform)
            put("lV", "30.4.0")
            put("pLV", "30.4.0")
            nativeAppLinkValue?.let { put("nALV", it) }

            put("cMV", compliance.complianceConfigVersion)
            put("u", uid)
            put("lC", environmentInfo.appLanguage)
            // The country code from the general config wins; the device's country is used only
            // when the config or its field is null.
            put(
                "cCF",
                clientCountryCode ?: environmentInfo.countryCode
            )
            put("dM", deviceInfo.model)
            put("dTM", deviceInfo.ramSize)
            put("oV", deviceInfo.osVersion)
            put("cABI", environmentInfo.getDeviceInfo().cpuAbi)

            // The network check comes first, so the metered check only runs when a network is
            // available; for example, an available metered network gives "v".
            val appInstallInfo = when {
                connectivityObserver.isNetworkAvailable() -> {
                    if (connectivityObserver.isMetered()) {
                        "v"
                    } else {
                        "n"
                    }
                }
                else -> "p"
            }
            put("aIT", appInstallInfo)

            val screenProps = deviceInfo.screenProperties
            put("dW", screenProps.width)
            put("dH", screenProps.height)
            put(
                "sSF",
                ResourcesCompat.getFloat(context.resources, R.dimen.felis_be_screen_scale_factor).toString()
            )
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is; size category 2
            // and density 480 give "2,480".
            put(
                "sSFa",
                String.format(Locale.ENGLISH, "%d,%d", screenProps.sizeCategory, screenProps.density)
            )
            put("tZO", timeZoneOffset)

            // The compliance API offers no age-gate state, so aGP is left out as while unknown.
            null?.let {
                put("aGP", it)
            }

            put("sdk", deviceInfo.sdkVersion.toString())
            put(
                "gE",
                deviceInfo.isFeatureSupported("gyroscope")
            )
            put("hGSI", PlayStoreChecker.isFromPlayStore(context))

            // The intent opens this package's store page; hAMU is true only when at least one
            // installed activity can handle it.
            val testIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${context.packageName}")
            )
            val packageManager = context.packageManager
            val hasAppMarketUri = packageManager
                .queryIntentActivitiesCompat(
                    testIntent
                ).isNotEmpty()
            put(
                "hAMU",
                hasAppMarketUri
            )

            // The timestamp is read once and used both for signing and as t, so the two values
            // match; the signature covers the uid passed in.
            if (signatureMagic != null) {
                //Calculate signature
                val timestamp = System.currentTimeMillis()
                val signature = signatureProvider.sign(signatureMagic, uid, timestamp)
                // Added after every other key, so s and t are always the last entries.
                putAll(linkedMapOf<String, Any?>().apply {
                    put("s", signature)
                    put("t", timestamp)
                })
            }
        }.mapValuesTo(LinkedHashMap()) { it.value.toString() }
    }

    override suspend fun generateSignatureParams(
        signatureMagic: SignatureMagic,
        timestamp: Long
    ): Map<String, String> {
        // The caller supplies the timestamp, and the advertising id is signed, with null treated
        // as an empty string.
        val signature = signatureProvider.sign(signatureMagic, environmentInfo.getAdvertisingId().orEmpty(), timestamp)
        return linkedMapOf<String, Any?>().apply {
            put("s", signature)
            put("t", timestamp)
        }.mapValues { it.value.toString() }
    }
}
