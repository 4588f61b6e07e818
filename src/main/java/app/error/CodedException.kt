/*
 * Exception that carries an integer code alongside its message.
 */
package app.error

class CodedException(val code: Int, message: String) : Exception(message)
