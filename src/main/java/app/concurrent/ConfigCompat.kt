/*
 * Blocking accessors that read the config version or load the raw config from
 * ServiceLocator.config. Each one waits at most two seconds through CoroutineCompat.
 */
package app.concurrent

import felis.component.ServiceLocator

object ConfigCompat {

    fun getTimeStamp(): Long? {
        return CoroutineCompat.runBlockingWithTimeout {
            ServiceLocator.config.getConfigVersion()
        }
    }

    fun getRawData(): Any? {
        return CoroutineCompat.runBlockingWithTimeout {
            val config = ServiceLocator.config
            config.loadConfig()
        }
    }
}
