/*
 * Declares an abstract class whose only member is an empty companion object.
 */
package app.module

public abstract class ApiProvidersHolder {
    public companion object
}
