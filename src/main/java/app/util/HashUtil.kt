package app.util

import java.security.MessageDigest

/**
 * Hex SHA-256 of a text, used as a file name for cache entries (stable, and safe in a path).
 */
object HashUtil {
    fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
}
