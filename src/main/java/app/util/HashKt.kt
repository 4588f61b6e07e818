package app.util

import java.security.MessageDigest

/**
 * Lowercase hex SHA-1 of the string's UTF-8 bytes, as the request signatures use it.
 */
fun String.hash(): String =
    MessageDigest.getInstance("SHA-1").digest(toByteArray()).joinToString("") { "%02x".format(it) }
