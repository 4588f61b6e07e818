/*
 * Evaluates a suspend block against a ConfigImpl and posts the result to a MutableLiveData; the
 * shared BooleanRef flag, while set, forces one publication even of an equal value and is then
 * cleared.
 */
package app.config2

import androidx.lifecycle.MutableLiveData
import com.ixtenix.felis.core.config.Config
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class UpdateValueCoroutine(
    private val block: suspend Config.() -> Any?,
    private val config: ConfigImpl,
    private val flag: Ref.BooleanRef,
    private val liveData: MutableLiveData<Any?>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val evaluatedValue = block(config)

        // While the flag is set the value is always forwarded; afterwards only when it
        // differs from liveData.value
        if (!flag.element) {
            val current: Any? = liveData.value
            // Compared with equals, so current 5 and evaluated 5 post nothing.
            if (current != evaluatedValue) {
                flag.element = false
                // Assigning value calls LiveData.setValue, which must run on the main thread.
                liveData.value = evaluatedValue
            }
        } else {
            flag.element = false
            liveData.value = evaluatedValue
        }
    }
}
