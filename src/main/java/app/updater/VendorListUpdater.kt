package app.updater

import analytics2.UpdateResult
import app.consent.model.SubjectContext

interface VendorListUpdater {
    val updateInterval: UpdateInterval
    /**
     * numRetries is a Long count; the result may be null.
     */
    suspend fun fetchWithRetry(numRetries: Long, subjectContext: SubjectContext): UpdateResult?
    suspend fun shouldUpdateState(subjectContext: SubjectContext): Boolean
}
