/*
 * Callback that reports an operation's outcome as either an error or a T value.
 */
package billing.core

interface ResultCallback<in T> {
    fun onError(th: Throwable)

    fun onSuccess(t: T)
}
