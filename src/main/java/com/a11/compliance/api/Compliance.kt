package com.a11.compliance.api

import android.app.Activity
import com.a11.compliance.api.data.SubjectDataStore

/**
 * Entry point interface to the Compliance SDK public API.
 */
interface Compliance {

    // COLLECTION

    /**
     * Retrieves the [SubjectDataStore] for managing subject evaluation data.
     *
     * Use [SubjectDataStore.applyOrigin] to populate with specific data
     */
    val subjectDataStore: SubjectDataStore

    /**
     * Starts collecting the preferences and checks for this application.
     *
     * @param activity The activity upon which the preference collection should be overlayed
     * @param collectionKey the designated preference collection key, defaults to "all"
     *
     * @see ComplianceChecker
     */
    fun collectPreferences(
        activity: Activity,
        collectionKey: String = "all"
    )

    /**
     * Retrieves the SDK's compliance configuration version.
     */
    fun getComplianceConfigVersion(): String = "4.0.0-NOIMPL"

    // CHECKS

    /**
     * Retrieves the [ComplianceChecker] for checking compliance against a regulation.
     */
    val checker: ComplianceChecker

    /**
     * Built on first access to instance, not when Compliance is loaded. Kotlin's default lazy
     * mode is synchronized, so threads racing on the first read all get one shared core.
     */
    companion object {
        // Lazily created shared value
        val instance: Compliance by lazy { app.compliance.callbacks.ComplianceImpl() }
    }
}
