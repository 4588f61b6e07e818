package app.di

internal object ComponentHolder {

    /**
     * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
     */
    lateinit var appComponent: ComplianceAppComponent

}
