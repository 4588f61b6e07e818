package app.loadingscreen

import android.content.Context
import app.component2.AppComponent
import app.component2.AppComponentImpl
import dagger.internal.Factory

/**
 * Supplies the application context of the app component to the loading screen's preferences.
 */
class LoadingScreenDependencies(private val component: AppComponent) : Factory<Context> {
    override fun get(): Context = (component as AppComponentImpl).context
}
