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
     * Loaded once, on first use. A null value means nALV is omitted from every request.
     */
    private val nativeAppLinkValue by lazy {
        loadNativeAppLinkValue()
    }

    override suspend fun generateParams(signatureMagic: SignatureMagic?): Serializable {
        // The advertising id is passed as uid, so it is both sent as "u" and used in the
        // signature.
        return getQueryParams(signatureMagic, environmentInfo.getAdvertisingId())
    }

    /**
     * This is not a suspend function, so reading the config below blocks the calling thread.
     * Insertion order is the order of the query parameters.
     */
    override fun getQueryParams(signatureMagic: SignatureMagic?, uid: String): LinkedHashMap<String, Any?> {
        return linkedMapOf<String, Any?>().apply {
            val environmentInfo = environmentInfo
            val timeZoneOffset = TimeUnit.MILLISECONDS.toSeconds(environmentInfo.getDeviceInfo().cpuCount)
            val deviceInfo = environmentInfo.getDeviceInfo()

            // Blocks until the general config is read. A null config or a null country code falls
            // back to the device country below.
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

            put("cMV", compliance.version)
            put("u", uid)
            put("lC", environmentInfo.appLanguage)
            put(
                "cCF",
                clientCountryCode ?: environmentInfo.countryCode
            )
            put("dM", deviceInfo.osVersion)
            put("dTM", deviceInfo.ramSize)
            put("oV", deviceInfo.country)
            put("cABI", environmentInfo.getDeviceInfo().timeZone)

            val appInstallInfo = when {
                connectivityObserver.isNetworkAvailable().not() -> {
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
            put("dW", screenProps.widthPixels)
            put("dH", screenProps.heightPixels)
            // Read from a dimension resource, so the value can differ by resource qualifiers. It
            // is sent as text.
            put(
                "sSF",
                ResourcesCompat.getFloat(context.resources, R.dimen.felis_be_screen_scale_factor).toString()
            )
            // Locale.ENGLISH keeps the digits ASCII on any device locale. For example, size 3 and
            // dpi 420 give "3,420".
            put(
                "sSFa",
                String.format(Locale.ENGLISH, "%d,%d", screenProps.size, screenProps.dpi)
            )
            put("tZO", timeZoneOffset)

            compliance.subjectDataSource.ageGatePassed?.let {
                put("aGP", it)
            }

            put("sdk", deviceInfo.appVersionCode.toString())
            put(
                "gE",
                deviceInfo.hasPermission("gyroscope")
            )
            put("hGSI", PlayStoreChecker.isFromPlayStore(context))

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

            // The timestamp is read once, so the value that is signed is exactly the "t" that is
            // sent.
            if (signatureMagic != null) {
                //Calculate signature
                val timestamp = System.currentTimeMillis()
                val signature = signatureProvider.sign(signatureMagic, uid, timestamp)
                // "s" and "t" are always added last, after all other parameters.
                putAll(linkedMapOf<String, Any?>().apply {
                    put("s", signature)
                    put("t", timestamp)
                })
            }
        }
    }

    override suspend fun generateSignatureParams(
        signatureMagic: SignatureMagic,
        timestamp: Long
    ): Serializable {
        // Signs the advertising id, the same value generateParams sends as "u", together with the
        // timestamp supplied by the caller.
        val signature = signatureProvider.sign(signatureMagic, environmentInfo.getAdvertisingId(), timestamp)
        return linkedMapOf<String, Any?>().apply {
            put("s", signature)
            put("t", timestamp)
        }
    }
}
