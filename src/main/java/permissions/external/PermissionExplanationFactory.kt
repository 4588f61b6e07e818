/*
 * Holds the Context that supplies the explanation dialog's strings.
 */
package permissions.external

import android.content.Context

class PermissionExplanationFactory(
    val context: Context
)
