/*
 * Explains how a purchase ended: no reason, an unknown one, or a thrown error, each with an
 * optional message.
 */
package billing2

sealed class PurchaseReason(val message: String?) {

    /**
     * The private constructor makes DEFAULT, with a null message, the only instance.
     */
    class NoReason private constructor(message: String? = null) : PurchaseReason(message) {
        companion object {
            @JvmField val DEFAULT = NoReason()
        }
    }

    class UnknownReason private constructor(message: String? = null) : PurchaseReason(message) {
        companion object {
            @JvmField val DEFAULT = UnknownReason()
        }
    }

    class ErrorReason(val exception: Throwable, message: String? = null) : PurchaseReason(message) {
        /**
         * Shows only the exception's message, not the message field.
         */
        override fun toString() = "Error(${exception.message})"
    }
}
