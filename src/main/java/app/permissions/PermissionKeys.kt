package app.permissions

import com.ixtenix.felis.permissions.PermissionRequest
import java.util.Locale

/**
 * Full key, including the permission's id, under which the request count is stored.
 */
fun PermissionRequest.requestCountKey(): String {
    // Locale.ROOT keeps the key the same under every device locale, so stored values stay
    // findable.
    return String.format(Locale.ROOT, "systemPermissionRequestCount_%s", id)
}

/**
 * Full key, including the permission's id, under which user's choice is stored.
 */
fun PermissionRequest.grantedKey(): String {
    return String.format(Locale.ROOT, "systemPermissionGranted_%s", id)
}
