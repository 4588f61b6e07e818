/*
 * Reports the whole app process's lifecycle, looked up on each access.
 */
package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

class ProcessLifecycleHolder : LifecycleHolder {

    override val lifecycle: Lifecycle
        get() = ProcessLifecycleOwner.get().lifecycle
}
