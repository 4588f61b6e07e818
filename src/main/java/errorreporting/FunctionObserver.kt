/*
 * Wraps a lambda as an Observer so it can be passed to observeForever. Equality and hashing
 * delegate to the wrapped function, so two wrappers around the same function compare equal.
 */
package errorreporting

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate() = function

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            val otherFunction = other.getFunctionDelegate()
            return function == otherFunction
        }

        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
