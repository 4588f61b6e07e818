/*
 * Dagger factory that builds a new LocalNotifications on each call from values held by the
 * application component. It reads that component from ServiceLocator and builds a
 * LocalNotificationScheduler from the context and a preferences value. It then joins the scheduler
 * with the purchase config, a second preferences value and the application dispatcher.
 */
package app.di3

import app.component2.AppComponentImpl
import app.notifications.local.LocalNotificationScheduler
import app.notifications.local.LocalNotifications
import dagger.internal.Factory
import felis.component.ServiceLocator

/**
 * Component that manages local notifications
 */
class GameFlowProvider : Factory<Any?> {
    override fun get(): Any? {
        // The cast throws ClassCastException unless the app component is an AppComponentImpl.
        val component = ServiceLocator.component as AppComponentImpl
        val provider = component.preferences
        val jsonParser = provider.get()

        val notificationScheduler =
            LocalNotificationScheduler(
                component.context,
                jsonParser,
            )

        val notificationRepository = component.getPurchaseConfig()

        val preferences = component.preferences
        val jsonParser2 = preferences.get()

        val applicationDispatcher = component.applicationDispatcher
        val cor_dispatcher = applicationDispatcher.get()

        return LocalNotifications(
            notificationScheduler,
            notificationRepository,
            jsonParser2,
            cor_dispatcher,
        )
    }

    object InstanceHolder {
        /**
         * One shared factory instance, which NotificationBindingFactory reads; its get still
         * builds a new object on every call.
         */
        val companion = GameFlowProvider()
    }
}
