/*
 * Runs every vendor list updater at the same time and suspends until all of them finish. Each
 * updater gets the controller's update state id and the same subject context. Its success result
 * is only written to the file log.
 */
package app.state

import app.compliance.core.AppLogger
import subject.info.SubjectContext
import app.updater.VendorListUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class UpdateSyncAll(
    private val controller: UpdateStateController,
    private val items: List<VendorListUpdater>,
    private val syncTarget: SubjectContext
) {

    suspend fun updateSync(scope: CoroutineScope) {
        items.map {
            // Each updater gets its own Dispatchers.IO coroutine in the caller's scope. If any of
            // them throws, awaitAll throws instead of returning.
            scope.async(Dispatchers.IO) {
                val successful = it.updateState(controller.updateStateId, syncTarget)
                val message = "updateSync - successful = $successful"
                if (AppLogger.enabled) {
                    AppLogger.fileLogger.log(message)
                }
            }
        }.awaitAll()
    }
}
