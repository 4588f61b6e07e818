/*
 * Checks the query parameters the program adds to its config request. With the device model and
 * time zone pinned, the test starts the program against a local backend and waits for the first
 * request to the config path. It then compares each key's value and the order of the last three
 * parameter names.
 */
package networking2

import android.net.Uri
import android.os.Build
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import start.LocalBackend
import start.await
import start.startProgram
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CommonQueryParamsProviderImplTest {
    private val backend = LocalBackend("""{"clientCountryCode":"SI","gts":5}""")
    /**
     * The default time zone is saved so that stop can restore it for later tests.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun stop() { TimeZone.setDefault(zone); backend.server.shutdown() }

    /** The program's config request carries the device's values (online on a metered network: aIT v), the signature after them (then the config's own lU). */
    @Test
    fun eachKeyCarriesItsDeviceValueAndTheSignatureComesLast() {
        ShadowBuild.setModel("Pixel Test")
        // GMT+02:00 is an offset of 2 × 3600 = 7200 seconds, which is the value expected for tZO
        // below.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
        startProgram(backend)
        // await polls until the backend has recorded a request to the config path and returns that
        // path with its query.
        val params = Uri.parse(await("the config request") { backend.requests.firstOrNull { it.startsWith("/rest/talkingFriends/v5?") } })
        assertEquals(
            listOf("Pixel Test", Build.VERSION.RELEASE, Build.SUPPORTED_ABIS[0], "7200", Build.VERSION.SDK_INT.toString(), "v"),
            listOf("dM", "oV", "cABI", "tZO", "sdk", "aIT").map { params.getQueryParameter(it) },
        )
        // Order matters here: s and t must be the last of the device's parameters, with lU after
        // them.
        assertEquals(listOf("s", "t", "lU"), params.queryParameterNames.toList().takeLast(3))
    }
}
