package app.module

import app.device.EnvironmentInfoInternal
import inject.AnalyticsInternalFactory
import inject.Factory
import dagger.internal.Preconditions

class EnvironmentInfoFactory(@JvmField val environmentInfoInternalProvider: AnalyticsInternalFactory) : Factory {

    /**
     * Returns the provider's instance; a null or differently typed value makes the cast throw.
     */
    override fun get(): EnvironmentInfoInternal {
        val environmentInfoInternal = environmentInfoInternalProvider.get() as EnvironmentInfoInternal
        Preconditions.checkNotNullFromProvides(environmentInfoInternal)
        return environmentInfoInternal
    }
}
