/*
 * Reads the one required navigation argument, the manifest permission string, from a Bundle into
 * an immutable args object, and throws IllegalArgumentException if the key is missing or its value
 * is null.
 */
package app.permissions

import android.os.Bundle
import androidx.navigation.NavArgs

data class SystemPermissionFragmentArgs(val manifestPermission: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SystemPermissionFragmentArgs {
            // The class loader is set first so the bundle reads its contents with this class's
            // loader.
            bundle.setClassLoader(SystemPermissionFragmentArgs::class.java.classLoader)
            val containsPermission = bundle.containsKey("manifestPermission")
            val manifestPermission: String?
            if (containsPermission) {
                manifestPermission = bundle.getString("manifestPermission")
                if (manifestPermission == null) {
                    throw IllegalArgumentException("Argument \"manifestPermission\" is marked as non-null but was passed a null value.")
                }
            } else {
                // There is no default value to fall back on, so a missing key is an error.
                throw IllegalArgumentException("Required argument \"manifestPermission\" is missing and does not have an android:defaultValue")
            }

            return SystemPermissionFragmentArgs(manifestPermission)
        }
    }
}
