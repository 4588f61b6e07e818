/*
 * Supplies the SharedPreferences file named FelisPermissions as a Dagger Factory, first moving
 * per-request permission values out of the older app preferences. get takes the context from the
 * ComponentSupplier, opens the new file, and copies each PermissionRequest's count and granted
 * flag under requestCountKey and grantedKey before deleting the old entries. The check runs on
 * every get call, not once.
 */
package app.session2

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import app.concurrent.CompatPreferences
import app.permissions.ReportFactory
import app.permissions.grantedKey
import app.permissions.requestCountKey
import app.session2.SessionComponent.ComponentSupplier

import com.ixtenix.felis.permissions.PermissionRequest

import dagger.internal.Factory

internal class PermissionsPreferencesProvider(
    private val contextProvider: ComponentSupplier
) : Factory<SharedPreferences> {

    override fun get(): SharedPreferences {
        val context = contextProvider.get() as Context
        ReportFactory.InstanceHolder.instance.get()
        val newPreferences = context.getSharedPreferences("FelisPermissions", Context.MODE_PRIVATE)
        // the old values are moved only while the new preferences hold none of them
        val newKeys = newPreferences.all.keys
        // One key from any single request is enough to skip the whole migration.
        val alreadyMigrated = PermissionRequest.values().any {
            newKeys.contains(requestCountKey(it)) || newKeys.contains(grantedKey(it))
        }
        if (!alreadyMigrated) {
            val oldPreferences = CompatPreferences.getAppPreferences(context)
            for (request in PermissionRequest.values()) {
                if (oldPreferences.contains(request.key)) {
                    val key = request.key
                    // The old count sits under the bare request key and the flag under that key
                    // plus _granted; a missing flag reads as false.
                    val requestCode = oldPreferences.getInt(key, 0)
                    val isGranted = oldPreferences.getBoolean("${key}_granted", false)
                    newPreferences.edit {
                        this.putInt(requestCountKey(request), requestCode)
                        this.putBoolean(grantedKey(request), isGranted)
                    }
                    // The old entries are deleted only after the new ones are written, and the
                    // key-plus-all entry is dropped without being copied.
                    oldPreferences.edit {
                        remove(key)
                        remove("${key}_granted")
                        remove("${key}all")
                    }
                }
            }
        }
        return newPreferences
    }
}
