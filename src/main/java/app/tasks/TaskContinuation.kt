/*
 * One wrapper whose single value is read differently per role: as a provider it returns the value,
 * as an object constructor it treats it as an EnumMap type, and as a task listener it treats it as
 * a coroutine continuation to resume.
 */
package app.tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumMap
import com.google.gson.JsonIOException as InvalidTypeException
import com.google.gson.internal.ObjectConstructor as MapSupplier
import javax.inject.Provider as TypeMapFactory
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.cancellation.CancellationException

internal class TaskContinuation(
    @JvmField val value: Any
) : TypeMapFactory<Any>, MapSupplier<Any>, OnCompleteListener<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun construct(): Any {
        // value must be a Type here; a ParameterizedType whose first argument is a Class, e.g.
        // EnumMap<Color, Int>, passes both checks and yields an empty EnumMap keyed by that class.
        val type = value as Type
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

    override fun get(): Any = value

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        // Passes the task's outcome on to the wrapped value.
        val exception = task.exception
        // An exception takes precedence over cancellation, and the continuation is resumed with
        // the chosen result on each call.
        val result = when {
            exception != null -> Result.failure(exception)
            task.isCanceled -> Result.failure(CancellationException("Task $task was cancelled"))
            else -> Result.success(task.result)
        }
        (value as CancellableContinuation<Any?>).resumeWith(result)
    }
}
