package com.ixtenix.compliance.api

import android.app.Activity
import android.content.Context
import app.permissions.ContinuationResumer
import callback.Loader
import com.ixtenix.compliance.api.data.SubjectDataSource
import sdk.config.SdkConfig
import sdk.config.StateListener
import subject.info.SubjectContext

/**
 * Besides the members below, implementers must also satisfy Loader with Context as its type
 * argument.
 */
interface Compliance : Loader<Context> {
    /**
     * Compliance lib sdk version
     */
    val complianceConfigVersion: String
        get() = "4.0.0-NOIMPL"

    fun isInitialized(): Boolean

    /**
     * Initialize compliance and provide the initial state
     */
    fun init(context: Context, config: SdkConfig)

    /**
     * Add state listener
     * State change will be propagated when compliance state is updated
     */
    fun addListener(stateListener: StateListener)
    /**
     * Counterpart of addListener; it takes the same StateListener instance that was added.
     */
    fun removeListener(stateListener: StateListener)

    /**
     * Utility method for display consent form
     */
    fun showConsentForm(activity: Activity, resumer: ContinuationResumer)

    /**
     * Utility method showing dialog to user
     */
    fun showDialog(activity: Activity)
    /**
     * Callers that omit source get "all".
     */
    fun collectPreferences(activity: Activity, source: String = "all")

    /**
     * Methods for if statements
     */
    val complianceChecker: ComplianceChecker

    /**
     * Sets checker callback
     */
    fun setCheckerCallback(subjectContext: SubjectContext)
    fun clear()

    /**
     * Set regulation ID
     */
    fun setRegulationId(id: Int)
    /**
     * Gives access to minor status, the subject id and Internal-origin subject data.
     */
    val subjectDataSource: SubjectDataSource
}
