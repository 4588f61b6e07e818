/*
 * Carries the four resource ids a permission dialog needs and converts them to and from a Bundle
 * under fixed string keys. fromBundle and toBundle use the same key names, so an instance written
 * by toBundle reads back equal through fromBundle. Every field is required: fromBundle stops at
 * the first missing key with an exception instead of falling back to a default.
 */
package app.permissions

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.navigation.NavArgs

data class PermissionDialogFragmentArgs(
    @StringRes val textId: Int
    ,@DrawableRes val iconDrawableId: Int
    ,@StringRes val positiveButtonId: Int
    ,@StringRes val cancelButtonId: Int
): NavArgs {

    companion object {
        @MainThread
        @JvmStatic
        fun fromBundle(bundle: Bundle): PermissionDialogFragmentArgs {
            bundle.classLoader = PermissionDialogFragmentArgs::class.java.classLoader
            val __textId : Int
            // containsKey is checked first because getInt returns 0 for an absent key, which would
            // otherwise pass silently as a resource id.
            if (bundle.containsKey("textId")) {
                __textId = bundle.getInt("textId")
            } else {
                // Keys are checked in declared order, so a bundle holding only textId fails here,
                // naming iconDrawableId.
                throw IllegalArgumentException("Required argument \"textId\" is missing and does not have an android:defaultValue")
            }
            val __iconDrawableId : Int
            if (bundle.containsKey("iconDrawableId")) {
                __iconDrawableId = bundle.getInt("iconDrawableId")
            } else {
                throw IllegalArgumentException("Required argument \"iconDrawableId\" is missing and does not have an android:defaultValue")
            }
            val __positiveButtonId : Int
            if (bundle.containsKey("positiveButtonId")) {
                __positiveButtonId = bundle.getInt("positiveButtonId")
            } else {
                throw IllegalArgumentException("Required argument \"positiveButtonId\" is missing and does not have an android:defaultValue")
            }
            val __cancelButtonId : Int
            if (bundle.containsKey("cancelButtonId")) {
                __cancelButtonId = bundle.getInt("cancelButtonId")
            } else {
                throw IllegalArgumentException("Required argument \"cancelButtonId\" is missing and does not have an android:defaultValue")
            }
            return PermissionDialogFragmentArgs(__textId
                , __iconDrawableId
                , __positiveButtonId
                , __cancelButtonId
            )
        }
    }

    fun toBundle(): Bundle {
        // All four ids are written every time; a stored 0 reads back as present, not missing.
        val __result = Bundle()
        __result.putInt("textId", this.textId)
        __result.putInt("iconDrawableId", this.iconDrawableId)
        __result.putInt("positiveButtonId", this.positiveButtonId)
        __result.putInt("cancelButtonId", this.cancelButtonId)
        return __result
    }
}
