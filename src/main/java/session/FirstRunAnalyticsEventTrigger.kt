package session

import analytics3.BaseAnalytics
import androidx.lifecycle.Observer
import app.config3.ConfigResult
import com.ixtenix.felis.core.config.Config
import events.FirstRunEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import dagger.Lazy

class FirstRunAnalyticsEventTrigger(
    private val analytics: BaseAnalytics,
    private val config: Config,
    private val defaultScope: Lazy<CoroutineScope>
) : Observer<ConfigResult> {

    override fun onChanged(value: ConfigResult) {
        // Only a Success result triggers the check; the first-run event is logged only when
        // getGeneral returns a non-null value flagged as a first install.
        if (value is ConfigResult.Success) {
            defaultScope.get().launch {
                config.getGeneral()?.let {
                    if (it.isFirstInstall) {
                        analytics.logEventIfActive(FirstRunEvent())
                    }
                }
            }
        }
    }
}
