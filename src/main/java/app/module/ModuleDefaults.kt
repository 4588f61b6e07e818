/*
 * Declares an empty abstract class whose named companion holds nothing.
 */
package app.module

abstract class ModuleDefaults {

    companion object DefaultsCompanion
}
