/*
 * Holds two non-null URL strings and a flag for whether a new message is pending.
 */
package app.config3

data class UserSupport(
    val url: String,
    val contactFormUrl: String,
    val isNewMessagePending: Boolean
)
