package app.module

/**
 * Concrete but stateless; it declares nothing beyond an empty companion object.
 */
public class ProvidersHolder {
    public companion object
}
