/*
 * When run, kind 2 throws an EngineException built from obj as String and arg as String array; any
 * other kind throws IllegalArgumentException.
 */
package engine

import com.ixtenix.engine.exception.EngineException

class DispatchRunnable(val obj: Any, val kind: Int, val arg: Any) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                throw EngineException.getEngineException(obj as String, arg as Array<String>)
            }

            else -> throw IllegalArgumentException("case $kind is library code, see DispatchRunnableLibraryCases")
        }
    }
}
