package permissions.external

/**
 * Asks the user, once, for the dangerous permissions that the registered [ExternalPermissionProvider]s name.
 */
interface ExternalPermissionsRequest {
    suspend fun requestDangerousPermissions()
}
