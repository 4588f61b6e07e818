/*
 * Pulls the environment info from its provider, casts it to the device type, and passes it through
 * Dagger's null check for provided values before returning that same object.
 */
package app.module

import app.device.EnvironmentInfo as EnvironmentInfoInternal
import dagger.internal.Factory
import javax.inject.Provider
import dagger.internal.Preconditions

class EnvironmentInfoFactory(@JvmField val environmentInfoInternalProvider: Provider<*>) : Factory<EnvironmentInfoInternal> {

    override fun get(): EnvironmentInfoInternal {
        val environmentInfoInternal = environmentInfoInternalProvider.get() as EnvironmentInfoInternal
        Preconditions.checkNotNullFromProvides(environmentInfoInternal)
        return environmentInfoInternal
    }
}
