package com.ixtenix.compliance.api.data

/**
 * Provides interface for accessing additional [SubjectData].
 */
interface SubjectDataSource {
    /**
     * Determines if the subject is a minor. Returns NULL if unknown.
     */
    fun isMinor(): Boolean?

    /**
     * Returns [SubjectData] from specified [origin], or NULL if there is none.
     */
    fun getSubjectData(origin: SubjectData.Origin.Internal): SubjectData?

    /**
     * Returns actual userId of subject.
     */
    val subjectId: String?
}
