/*
 * Contract for queuing engine messages and signalling when the engine and lifecycle are ready.
 */
package app.engine

interface EngineMessenger {
    fun sendMessage(objectName: String, methodName: String, data: String)

    fun onEngineReady()

    fun onLifecycleReady()
}
