package common

import java.io.InputStream
import java.io.OutputStream

/**
 * Stream and string helpers for the promo code.
 */
object StreamUtils {
    /**
     * Copies all of input to output, then flushes and closes both.
     */
    @JvmStatic
    fun copy(input: InputStream, output: OutputStream) {
        input.use { source -> output.use { source.copyTo(it); it.flush() } }
    }

    @JvmStatic
    fun isNotEmpty(value: String?): Boolean = !value.isNullOrEmpty()
}
