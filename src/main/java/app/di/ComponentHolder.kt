package app.di

internal object ComponentHolder {

    /**
     * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
     */
    lateinit var appComponent: ComplianceAppComponent

    /**
     * The component once init has built it, else null; setting it sets [appComponent].
     */
    var instance: ComplianceAppComponent?
        get() = if (::appComponent.isInitialized) appComponent else null
        set(value) {
            appComponent = value!!
        }

}
