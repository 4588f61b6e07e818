package errorreporting

import androidx.lifecycle.k0_2
import jj.g_2

class FunctionObserver(
    private val function: (Any?) -> Unit
) : k0_2<Any?>, g_2 {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun a() = function

    /**
     * Equality and hash follow the wrapped function, so two wrappers of one function compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is k0_2<*> && other is g_2) {
            val otherFunction = other.a()
            return function == otherFunction
        }

        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
