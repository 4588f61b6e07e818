package app.uid

/**
 * Interface that defines contract to provide uid.
 */
internal interface UidProvider {
    /**
     * Returns null when no uid is available.
     */
    suspend fun provideUid(): String?
}
