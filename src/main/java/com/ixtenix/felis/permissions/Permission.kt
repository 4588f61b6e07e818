package com.ixtenix.felis.permissions

import android.Manifest
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ixtenix.coloring.R

/**
 * Runtime permissions the engine asks for by id. textId is the fix-it (settings) dialog text,
 * dialogTextId the explanation before the system prompt, explanationTextId the text after a denial.
 */
enum class Permission(
    val id: String,
    val manifestPermission: String,
    @StringRes val textId: Int?,
    @StringRes val dialogTextId: Int?,
    @StringRes val explanationTextId: Int?,
    @DrawableRes val iconDrawableId: Int? = null,
) {
    CAMERA("CAMERA", Manifest.permission.CAMERA, R.string.fls_permission_camera_fix_it,
        R.string.fls_permission_camera_explanation, R.string.fls_permission_camera_after_deny),
    WRITE_EXTERNAL_STORAGE("WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE,
        R.string.fls_permission_storage_fix_it, R.string.fls_permission_storage_explanation, R.string.fls_permission_storage_after_deny),
    WRITE_EXTERNAL_STORAGE_PRE_TIRAMISU("WRITE_EXTERNAL_STORAGE_PRE_TIRAMISU", Manifest.permission.WRITE_EXTERNAL_STORAGE,
        R.string.fls_permission_storage_fix_it, R.string.fls_permission_storage_explanation, R.string.fls_permission_storage_after_deny);

    companion object {
        fun fromId(id: String): Permission = entries.first { it.id == id }

        fun fromName(manifestPermission: String): Permission = entries.first { it.manifestPermission == manifestPermission }
    }
}

/** The name the repository and the preference keys use for a permission. */
typealias PermissionRequest = Permission
