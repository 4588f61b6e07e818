package app.core

/**
 * Represents a value that may be computed and cached on demand.
 */
public interface Provider<V : Any?> {
    /**
     * Returns null where get would fail, as in BlockingTask when compute threw.
     */
    fun getOrNull(): V?

    fun get(): V
}
