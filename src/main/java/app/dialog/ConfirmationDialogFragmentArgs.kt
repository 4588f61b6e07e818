/*
 * Typed navigation arguments for the confirmation dialog: a cancelable flag and four texts, all
 * required. fromBundle reads each key in turn and throws IllegalArgumentException at the first one
 * that is absent or, for the strings, present but null. The data class keeps its generated equals.
 * hashCode and toString are replaced and visit the fields in a different order than the
 * constructor does.
 */
package app.dialog

import android.os.Bundle
import androidx.navigation.NavArgs

data class ConfirmationDialogFragmentArgs(
    val isCancelable: Boolean,
    val title: String,
    val message: String,
    val positiveButton: String,
    val negativeButton: String,
) : NavArgs {

    /**
     * Folds title, message, positiveButton, negativeButton, then isCancelable with multiplier 31,
     * so reordering these lines changes hash values. All five fields are included, so objects that
     * are equal under the generated equals still share a hash.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = result * 31 + message.hashCode()
        result = result * 31 + positiveButton.hashCode()
        result = result * 31 + negativeButton.hashCode()
        return result * 31 + isCancelable.hashCode()
    }

    /**
     * Lists fields in the same order hashCode uses, not constructor order.
     */
    override fun toString(): String =
        "ConfirmationDialogFragmentArgs(title=$title, message=$message, positiveButton=$positiveButton, " +
            "negativeButton=$negativeButton, isCancelable=$isCancelable)"

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConfirmationDialogFragmentArgs {
            // Sets the loader the bundle uses when it unpacks its contents, before any key is
            // read.
            bundle.classLoader = ConfirmationDialogFragmentArgs::class.java.classLoader
            val title: String
            // A missing key and a key mapped to null are reported with different messages.
            if (bundle.containsKey("title")) {
                title = bundle.getString("title")
                    ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }

            val message: String
            if (bundle.containsKey("message")) {
                message = bundle.getString("message")
                    ?: throw IllegalArgumentException("Argument \"message\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"message\" is missing and does not have an android:defaultValue")
            }

            val positiveButton: String
            if (bundle.containsKey("positiveButton")) {
                positiveButton = bundle.getString("positiveButton")
                    ?: throw IllegalArgumentException("Argument \"positiveButton\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"positiveButton\" is missing and does not have an android:defaultValue")
            }

            val negativeButton: String
            if (bundle.containsKey("negativeButton")) {
                negativeButton = bundle.getString("negativeButton")
                    ?: throw IllegalArgumentException("Argument \"negativeButton\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"negativeButton\" is missing and does not have an android:defaultValue")
            }

            val isCancelable: Boolean
            if (bundle.containsKey("isCancelable")) {
                // getBoolean would quietly return false for a missing key, so the containsKey
                // check is what makes this argument required.
                isCancelable = bundle.getBoolean("isCancelable")
            } else {
                throw IllegalArgumentException("Required argument \"isCancelable\" is missing and does not have an android:defaultValue")
            }

            // Named arguments keep the mapping correct even though the parameter order differs
            // from the read order.
            return ConfirmationDialogFragmentArgs(
                isCancelable = isCancelable,
                title = title,
                message = message,
                positiveButton = positiveButton,
                negativeButton = negativeButton,
            )
        }
    }
}
