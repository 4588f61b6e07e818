/*
 * Exposes one app-wide ActivityScopedCache of UserSupportComponent2 as a Java static field.
 */
package usersupport

import app.usersupport.UserSupportComponent2
import app.util.ActivityScopedCache

@JvmField
val events: ActivityScopedCache<UserSupportComponent2> = ActivityScopedCache()
