/*
 * Returns the application component's CountryManager, read from the service locator's component
 * cast to AppComponentImpl, and rejects null.
 */
package app.di3

import app.component2.AppComponentImpl
import app.config5.CountryManager
import felis.component.ServiceLocator
import dagger.internal.Preconditions
import dagger.internal.Factory

class ServiceProvider : Factory<Any?> {

    override fun get(): Any? {
        val instance = (ServiceLocator.component as AppComponentImpl).countryManagerProvider.get() as CountryManager
        Preconditions.checkNotNullFromProvides(instance)
        return instance
    }

    /**
     * One shared provider instance, created when the object is first accessed.
     */
    object SingletonHolder {
        val instance = ServiceProvider()
    }
}
