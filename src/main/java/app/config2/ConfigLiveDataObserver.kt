package app.config2

import androidx.lifecycle.MutableLiveData
import app.config3.ConfigResult
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

internal class ConfigLiveDataObserver(
    private val config: ConfigImpl,
    private val getter: suspend ConfigImpl.() -> Unit,
    private val firstNotify: AtomicBoolean,
    private val liveData: MutableLiveData<Unit>,
) : (ConfigResult) -> Unit {

    override fun invoke(result: ConfigResult) {
        if (result is ConfigResult.Success) {
            // Only Success results are acted on, and each one starts a new getter run. The post
            // happens only when firstNotify.getAndSet(false) returns true.
            this.config.scope.launch {
                config.getter()
                if (firstNotify.getAndSet(false)) {
                    liveData.postValue(Unit)
                }
            }
        }
    }
}
