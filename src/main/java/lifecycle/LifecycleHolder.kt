/*
 * Exposes a Lifecycle that callers observe without knowing its owner.
 */
package lifecycle

import androidx.lifecycle.Lifecycle

interface LifecycleHolder {
    val lifecycle: Lifecycle

}
