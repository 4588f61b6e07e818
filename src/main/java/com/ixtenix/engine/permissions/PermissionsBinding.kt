/*
 * Declares how the engine reads and requests Android runtime permissions through an activity
 * supplied to bind. Requests are split into crucial and optional, each with rationale flags, plus
 * a route through system settings.
 */
package com.ixtenix.engine.permissions

import androidx.fragment.app.FragmentActivity

interface PermissionsBinding {

    fun bind(fragmentActivity: FragmentActivity)
    fun getPermissionState(permission: String): Int
    fun requestCrucialPermission(
        permission: String,
        rationaleInline: Boolean,
        alwaysShowRationale: Boolean
    )

    fun requestOptionalPermission(
        permission: String,
        rationaleInline: Boolean,
        alwaysShowRationale: Boolean
    )

    fun requestPermissionViaSystemSettings(permission: String)
}
