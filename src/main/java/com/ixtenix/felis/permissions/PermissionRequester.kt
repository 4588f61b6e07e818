package com.ixtenix.felis.permissions

import android.os.Parcelable
import app.permissions.PermissionState
import kotlinx.parcelize.Parcelize

interface PermissionRequester {

    interface PermissionResultListener {
        fun onPermissionResult(result: PermissionRequestResult)
    }

    /**
     * Parcelable so a request can travel in a Bundle; every option defaults to true.
     */
    @Parcelize
    data class PermissionRequest(
        val permission: Permission,
        val isPermissionCrucial: Boolean = true,
        val showExplanationDialogs: Boolean = true,
        val showFixItDialog: Boolean = true
    ) : Parcelable

    data class PermissionRequestResult(
        val permission: Permission,
        val permissionState: PermissionState,
        val wasDialogShown: Boolean
    )

    /**
     * When the caller passes no requestCode, Int.MAX_VALUE is used.
     */
    fun requestPermission(request: PermissionRequest, requestCode: Int = Int.MAX_VALUE)

    suspend fun checkPermission(permission: Permission): PermissionState
}
