package app.di3

/**
 * Has no members. The empty companion lets extension functions be declared on
 * ModuleLocator.Companion.
 */
abstract class ModuleLocator {
    companion object
}
