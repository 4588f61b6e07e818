package app.compliance

class CoroutineFrames {

    companion object {
        /** Builds a synthetic stack frame named `_COROUTINE.[name]` at the location of [e]'s top frame. */
        @JvmStatic
        fun artificialFrame(e: Throwable, name: String): StackTraceElement {
            // An empty stack trace makes this throw ArrayIndexOutOfBoundsException.
            val element = e.stackTrace[0]
            // The method name of the synthetic frame is always "_".
            return StackTraceElement("_COROUTINE.$name", "_", element.fileName, element.lineNumber)
        }
    }
}
