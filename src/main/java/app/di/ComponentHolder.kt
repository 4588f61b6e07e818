package app.di

internal object ComponentHolder {

    /**
     * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
     */
    var appComponent: ComplianceAppComponent
        get() = instance ?: throw UninitializedPropertyAccessException("appComponent")
        set(value) {
            instance = value
        }

    /**
     * The component once init has built it, else null.
     */
    var instance: ComplianceAppComponent? = null

}
