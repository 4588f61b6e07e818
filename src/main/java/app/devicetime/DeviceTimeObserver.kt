/*
 * Observer of config results that also handles system reboots and attaches to a lifecycle.
 */
package app.devicetime

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import app.config3.ConfigResult

internal interface DeviceTimeObserver : Observer<ConfigResult> {
    fun onSystemReboot()
    fun observe(lifecycle: Lifecycle)
}
