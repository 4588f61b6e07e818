package lifecycle

import androidx.lifecycle.c0_2
import androidx.lifecycle.p0_2

class ProcessLifecycleHolder : LifecycleHolder {

    /**
     * Read on every access rather than stored in the holder.
     */
    override val lifecycle: c0_2
        get() = p0_2.j.f
}
