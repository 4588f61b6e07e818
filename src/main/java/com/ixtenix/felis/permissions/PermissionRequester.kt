/*
 * Defines how permission requests are made and answered. A PermissionRequest names a Permission
 * plus three flags and can be written to a Parcel. requestPermission takes one with a request code
 * that defaults to Int.MAX_VALUE, and checkPermission suspends to return a PermissionState.
 */
package com.ixtenix.felis.permissions

import android.os.Parcel
import android.os.Parcelable
import app.permissions.PermissionState

interface PermissionRequester {

    interface PermissionResultListener {
        fun onPermissionResult(result: PermissionRequestResult)
    }

    data class PermissionRequest(
        val permission: Permission,
        val isPermissionCrucial: Boolean = true,
        val showExplanationDialogs: Boolean = true,
        val showFixItDialog: Boolean = true
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * Writes the enum name, then the three flags as one boolean array in field order;
         * createFromParcel reads them back in the same order, so both must change together.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(permission.name)
            dest.writeBooleanArray(booleanArrayOf(isPermissionCrucial, showExplanationDialogs, showFixItDialog))
        }

        companion object CREATOR : Parcelable.Creator<PermissionRequest> {
            override fun createFromParcel(source: Parcel): PermissionRequest {
                // valueOf throws if the stored name matches no Permission constant, and the !!
                // throws on a null string.
                val permission = Permission.valueOf(source.readString()!!)
                val flags = source.createBooleanArray()!!
                return PermissionRequest(permission, flags[0], flags[1], flags[2])
            }

            override fun newArray(size: Int) = arrayOfNulls<PermissionRequest>(size)
        }
    }

    data class PermissionRequestResult(
        val permission: Permission,
        val permissionState: PermissionState,
        val wasDialogShown: Boolean
    )

    fun requestPermission(request: PermissionRequest, requestCode: Int = Int.MAX_VALUE)

    suspend fun checkPermission(permission: Permission): PermissionState
}
