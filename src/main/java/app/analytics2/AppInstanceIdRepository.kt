package app.analytics2

/**
 * Keeps the last seen app instance id so callers can detect a change.
 */
interface AppInstanceIdRepository {
    /**
     * Returns the currently stored appInstanceId.
     */
    fun getStoredAppInstanceId(): String?

    /**
     * Replaces currently stored the appInstanceId.
     * Returns the previous stored
     */
    fun replaceAppInstanceId(appInstanceId: String?): String?
}
