package app.config4

import androidx.lifecycle.Observer
import analytics3.BaseAnalytics
import app.config3.ConfigResult
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.config.testing.ConnectivityTestingOnChanged
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import javax.inject.Provider
import injection.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import networking2.NetworkApi

internal class ConfigUpdateObserver(
    internal val config: Config,
    internal val analytics: BaseAnalytics,
    internal val jsonParser: JsonSerializer,
    internal val connectivityObserver: ConnectivityObserver,
    internal val restApi: Provider<NetworkApi>,
    private val scope: Provider<CoroutineScope>,
) : Observer<ConfigResult> {
    /**
     * Only Success results start the check; every other ConfigResult is ignored.
     */
    override fun onChanged(value: ConfigResult) {
        if (value is ConfigResult.Success) {
            // Each Success result launches a new coroutine on the scope the provider returns at
            // that moment.
            scope.get().launch {
                ConnectivityTestingOnChanged(this@ConfigUpdateObserver)()
            }
        }
    }
}
