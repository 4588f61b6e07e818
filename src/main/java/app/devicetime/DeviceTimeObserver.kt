package app.devicetime

import androidx.lifecycle.k0_2
import androidx.lifecycle.q_2
import app.config3.ConfigResult

/**
 * Typed on ConfigResult through k0_2 and bound to a q_2 owner.
 */
internal interface DeviceTimeObserver : k0_2<ConfigResult> {
    fun onSystemTimeChanged()
    fun observe(owner: q_2)
}
