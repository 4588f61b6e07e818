package app.module

/**
 * Abstract with an empty companion; it carries no state or behaviour.
 */
public abstract class ProvidersCompanionHolder {
    public companion object
}
