package app.tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumMap
import ta.InvalidTypeException
import va.MapSupplier

/**
 * One value serves three roles, so each method casts it; the wrong kind throws ClassCastException.
 */
internal class TaskContinuation(
    @JvmField val value: Any
) : TypeMapFactory, MapSupplier, OnCompleteListener<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun construct(): Any {
        val type = value as Type
        // Needs a parameterized type whose first argument is a concrete Class, such as
        // EnumMap<Color, Int>.
        if (type !is ParameterizedType) {
            throw InvalidTypeException("Invalid EnumMap type: $type")
        }
        val keyType = type.actualTypeArguments[0]
        if (keyType !is Class<*>) {
            throw InvalidTypeException("Invalid EnumMap type: $type")
        }
        // The key enum is only known at runtime; Nothing satisfies the Enum bound after erasure.
        return EnumMap<Nothing, Any?>(keyType as Class<Nothing>)
    }

    /**
     * Returns the wrapped value itself, without casting it.
     */
    override fun get(): Any = value

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        // Passes the task's d() result on to the wrapped value.
        val result = task.d()
        (value as kotlinx.coroutines.c_2<Any?>).m(result)
    }
}
