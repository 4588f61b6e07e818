/*
 * Builds ComplianceUpdater with each collaborator a dynamic proxy that logs every call as its
 * method name and first non-Context argument. The test feeds config results and loaded consent
 * items, then asserts which methods were reached and with what argument. Dispatchers.Unconfined
 * runs launched work at once, so calls are logged before the next line runs.
 */
package compliance

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.config3.ConfigResult
import app.config3.PendingRefreshReason
import app.config5.CountryManager
import app.device.EnvironmentInfo
import app.factory.MetricsSink
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.config.Config
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import subject.info.SubjectInfoKey

@RunWith(RobolectricTestRunner::class)
class ComplianceUpdaterTest {

    private val calls = mutableListOf<Pair<String, Any?>>()

    /** Records each call by name; answers with [answer] for that name. */
    private inline fun <reified T> recording(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
            calls += m.name to args?.firstOrNull { it !is Context }
            answer(m.name)
        } as T

    /**
     * Only the answers the updater needs are given: country "SI", any non-null config from
     * loadConfig, and uid-1 from fetchUid.
     */
    private val updater = ComplianceUpdater(
        ApplicationProvider.getApplicationContext<Context>(),
        recording<CountryManager> { "SI" },
        recording<Config> { if (it == "loadConfig") Any() else null },
        recording<Compliance>(),
        ComplianceEventForwarder(recording(), ComplianceEventMapper(recording())),
        recording<EnvironmentInfo> { if (it == "fetchUid") "uid-1" else null },
        recording<MetricsSink>(),
        CoroutineScope(Dispatchers.Unconfined)
    )

    /**
     * The logged arguments of one method, in call order.
     */
    private fun calls(name: String) = calls.filter { it.first == name }.map { it.second }

    @Test
    fun configResultsUpdateTheStateAndOnlyAnAppAgeLimitChangeRefreshesTheConfig() {
        updater.onChanged(ConfigResult.Empty)
        updater.onChanged(ConfigResult.Success)
        updater.onChanged(ConfigResult.Failure(Exception("offline")))
        // Of the three results, exactly two reach setCheckerCallback.
        assertEquals(2, calls("setCheckerCallback").size)

        updater.onItemsLoaded(arrayListOf(SubjectInfoKey.SYSTEM_CONSENT_ENABLED_VALUE))
        // A consent-enabled item causes no refresh; the age-limit-passed item causes one, with
        // reason ComplianceChange.
        assertEquals(emptyList<Any?>(), calls("refresh"))
        updater.onItemsLoaded(arrayListOf(SubjectInfoKey.CURRENT_APP_AGE_LIMIT_PASSED_VALUE))
        assertEquals(listOf(PendingRefreshReason.ComplianceChange), calls("refresh"))
    }
}
