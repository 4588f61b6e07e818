package networking2

import android.content.Context
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import app.device.DeviceInfoImpl
import app.device.EnvironmentInfo
import app.signature.DefaultSignatureProvider
import app.signature.SignatureMagic
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import java.lang.reflect.Proxy
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CommonQueryParamsProviderImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private inline fun <reified T> answering(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    @Test
    fun eachKeyCarriesItsDeviceValueAndTheSignatureComesLast() {
        ShadowBuild.setModel("Pixel Test")
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
        val deviceInfo = DeviceInfoImpl({ context }, emptyList())
        val environmentInfo = answering<EnvironmentInfo> {
            when (it) {
                "getDeviceInfo" -> deviceInfo
                "getAppId" -> "app.id"
                "getAdvertisingId" -> "ad-id"
                else -> "x"
            }
        }
        val provider = CommonQueryParamsProviderImpl(
            context, answering<Config> { null }, answering<Compliance> { "4.0.0" }, environmentInfo,
            DefaultSignatureProvider(context), answering<ConnectivityObserver> { true }
        )
        val params = runBlocking { provider.collectCommonParams(SignatureMagic.EventSignatureMagic) }
        assertEquals("Pixel Test", params["dM"])
        assertEquals(Build.VERSION.RELEASE, params["oV"])
        assertEquals(Build.SUPPORTED_ABIS[0], params["cABI"])
        assertEquals("7200", params["tZO"])
        assertEquals(Build.VERSION.SDK_INT.toString(), params["sdk"])
        assertEquals("ad-id", params["u"])
        assertEquals(listOf("s", "t"), params.keys.toList().takeLast(2))
        assertTrue(params["s"]!!.isNotEmpty())
        TimeZone.setDefault(zone)
    }
}
