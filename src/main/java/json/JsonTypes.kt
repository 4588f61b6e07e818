/*
 * Exposes Moshi's Types.newParameterizedType under two names.
 */
package json

import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** Moshi's parameterized types under the names the callers use. */
object JsonTypes {
    fun parameterizedType(rawType: Type, vararg typeArguments: Type): ParameterizedType =
        Types.newParameterizedType(rawType, *typeArguments)

    /**
     * Makes the same call as parameterizedType, so callers may use either name.
     */
    fun newParameterizedType(rawType: Type, vararg typeArguments: Type): ParameterizedType =
        Types.newParameterizedType(rawType, *typeArguments)
}
