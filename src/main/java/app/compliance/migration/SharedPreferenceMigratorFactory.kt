/*
 * Builds a new SharedPreferenceMigrator on every get call, while the stateless factory itself is
 * shared through SingletonHolder.instance.
 */
package app.compliance.migration

import dagger.internal.Factory
import preferences.SharedPreferenceMigrator

internal class SharedPreferenceMigratorFactory : Factory<SharedPreferenceMigrator> {

    override fun get(): SharedPreferenceMigrator = SharedPreferenceMigrator()

    object SingletonHolder {

        val instance = SharedPreferenceMigratorFactory()
    }
}
