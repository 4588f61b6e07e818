/*
 * Returns the messaging dependency from the application component held by the service locator,
 * which must be an AppComponentImpl; a null result is rejected.
 */
package app.di3

import app.component2.AppComponentImpl
import felis.component.ServiceLocator
import dagger.internal.Preconditions
import dagger.internal.Factory

class ComponentProvider : Factory<Any?> {

    override fun get(): Any? {
        val instance = (ServiceLocator.component as AppComponentImpl).messagingProvider.get()
        Preconditions.checkNotNullFromProvides(instance)
        return instance
    }

    /**
     * Kotlin initialises this object on first access, so every caller shares one provider.
     */
    object SingletonHolder {
        val instance = ComponentProvider()
    }
}
