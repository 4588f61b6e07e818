package app.di

import dagger.internal.Preconditions

/**
 * Null checks for values read from a component.
 */
object Checks {
    fun <T : Any> notNull(value: T?): T = Preconditions.checkNotNullFromComponent<T>(value)
}
