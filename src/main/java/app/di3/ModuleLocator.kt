package app.di3

/**
 * Has no members. The empty companion, named as Java callers read it, lets extension functions be
 * declared on ModuleLocator.companion.
 */
abstract class ModuleLocator {
    companion object companion
}
