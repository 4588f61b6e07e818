package app.core

/**
 * Provider implementation that simply returns a value.
 */
public data class ValueProvider<V>(val value: V): Provider<V> {
    /**
     * get and getOrNull return the same value and never fail.
     */
    override fun getOrNull(): V = value

    override fun get(): V = value
}
