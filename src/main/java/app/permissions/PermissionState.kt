package app.permissions

/**
 * Where a runtime permission stands: granted, still askable, or no longer askable (denied for good
 * or not available on the device), so only the settings can change it.
 */
enum class PermissionState { GRANTED, AVAILABLE_TO_REQUEST, NOT_AVAILABLE_TO_REQUEST }
