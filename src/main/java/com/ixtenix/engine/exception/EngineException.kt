/*
 * Builds a RuntimeException whose stack trace comes from engine-supplied strings rather than from
 * where it was created. getEngineException parses each semicolon-separated entry into a
 * StackTraceElement, and the init block installs them, replacing the trace captured at
 * construction.
 */
package com.ixtenix.engine.exception

import androidx.annotation.Keep

@Keep
open class EngineException(message: String, stackTraceElements: Array<StackTraceElement>) : RuntimeException(message) {
    companion object {
        @JvmStatic
        fun getEngineException(className: String, stackTrace: Array<String>): EngineException {
            return fromStackTraceStrings(className, stackTrace)
        }

        // Each entry is "declaringClass;methodName;fileName;lineNumber"
        private fun fromStackTraceStrings(message: String, stackTrace: Array<String>): EngineException {
            // Missing fields become empty class and method names, a null file name and line -1;
            // for example "A;run" gives A.run with no file and line -1.
            val stackTraceElements = stackTrace.map { element ->
                val split = element.split(";")
                StackTraceElement(
                    split.getOrNull(STACK_TRACE_LINE_0).orEmpty(),
                    split.getOrNull(STACK_TRACE_LINE_1).orEmpty(),
                    split.getOrNull(STACK_TRACE_LINE_2),
                    split.getOrNull(STACK_TRACE_LINE_3)?.toIntOrNull() ?: -1
                )
            }.toTypedArray()
            return EngineException(message, stackTraceElements)
        }

        private const val STACK_TRACE_LINE_0 = 0
        private const val STACK_TRACE_LINE_1 = 1
        private const val STACK_TRACE_LINE_2 = 2
        private const val STACK_TRACE_LINE_3 = 3
    }

    init {
        setStackTrace(stackTraceElements)
    }
}
