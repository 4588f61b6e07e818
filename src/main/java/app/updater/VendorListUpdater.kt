package app.updater

import subject.info.SubjectContext

interface VendorListUpdater {
    val updateInterval: UpdateInterval
    /**
     * startTime is the state update id, sent on the data-update events; true when the update succeeded.
     */
    suspend fun updateState(startTime: Long, subjectContext: SubjectContext): Boolean
    suspend fun shouldUpdateState(subjectContext: SubjectContext): Boolean
}
