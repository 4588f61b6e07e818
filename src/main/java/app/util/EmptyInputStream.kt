package app.util

import java.io.InputStream

/**
 * An [InputStream] which is always at its end.
 */
class EmptyInputStream : InputStream() {
    /**
     * InputStream's default bulk reads call this, so any non-empty read also returns -1.
     */
    override fun read(): Int {
        return -1
    }
}
