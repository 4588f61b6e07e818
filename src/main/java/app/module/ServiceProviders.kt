package app.module

/**
 * Abstract with an empty companion, so it holds no state and is never instantiated directly.
 */
public abstract class ServiceProviders {
    public companion object
}
