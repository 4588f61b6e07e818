package app.config2

import androidx.lifecycle.i0
import app.config3.ConfigResult
import jj.Flag
import kotlinx.coroutines.launch

internal class ConfigLiveDataObserver(
    private val config: ConfigImpl,
    private val getter: suspend ConfigImpl.() -> Unit,
    private val firstNotify: Flag,
    private val liveData: i0,
) : (ConfigResult) -> Unit {

    override fun invoke(result: ConfigResult) {
        if (result is ConfigResult.Success) {
            // Only Success results are acted on, and each one starts a new getter run. The post
            // happens only when firstNotify.checkAndSet(false) returns true.
            this.config.scope.launch {
                config.getter()
                if (firstNotify.checkAndSet(false)) {
                    liveData.postValue(Unit)
                }
            }
        }
    }
}
