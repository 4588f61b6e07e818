package zalrevio

/**
 * MainActivity's name for the installer service type.
 */
typealias InlineInstaller = app.ui.ActivityNavigator
