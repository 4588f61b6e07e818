package app.config2

import androidx.lifecycle.MutableLiveData
import com.ixtenix.felis.core.config.Config
import kotlinx.coroutines.CoroutineScope

internal class UpdateValueCoroutine(
    private val block: suspend Config.() -> Any?,
    private val config: ConfigImpl,
    private val flag: jj.u_2,
    private val liveData: MutableLiveData<Any?>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val evaluatedValue = block(config)

        // While the flag is set the value is always forwarded; afterwards only when it
        // differs from liveData.value
        if (!flag.a) {
            val current: Any? = liveData.value
            if (current != evaluatedValue) {
                flag.a = false
                liveData.value = evaluatedValue
            }
        } else {
            flag.a = false
            liveData.value = evaluatedValue
        }
    }
}
