/*
 * Sentinel marking a SynchronizedLazy that has no value yet, kept distinct from a cached null.
 */
package app.util

object UninitializedValue
