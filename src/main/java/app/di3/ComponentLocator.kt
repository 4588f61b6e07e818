/*
 * Memberless abstract class whose empty companion object can serve as a receiver for extension
 * functions.
 */
package app.di3

abstract class ComponentLocator {
    companion object
}
