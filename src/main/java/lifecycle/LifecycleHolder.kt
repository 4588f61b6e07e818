package lifecycle

import androidx.lifecycle.c0_2

/**
 * Implementations expose a single lifecycle value of type c0_2.
 */
interface LifecycleHolder {
    val lifecycle: c0_2

}
