package app.compliance.callbacks

import app.compliance.core.AppLogger
import app.consent.ConsentPreferenceAdapter

/**
 * Notifies a newly registered [listener] right away when preference collection is already ready.
 */
internal fun ComplianceImpl.reportCollectionReady(listener: ConsentPreferenceAdapter) {
    // When collection is not ready yet, this call gives the listener nothing.
    if (this.isCollectionReady()) {
        if (AppLogger.isEnabled) {
            AppLogger.fileLogger.log("Report collection ready to a new registered listener")
        }
        listener.onCollectionReady()
    }
}
