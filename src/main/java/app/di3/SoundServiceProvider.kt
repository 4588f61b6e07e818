/*
 * Dagger factory that builds a LoadingScreenController from the shared engine messenger, a Context
 * and the loading screen chosen by LoadingScreenProvider.
 */
package app.di3

import android.content.Context
import app.engine.EngineMessenger
import loadingscreen2.LoadingScreenController
import com.ixtenix.felis.loadingscreen.LoadingScreen
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Component that provides [LoadingScreenBinding] for the app module.
 */
class SoundServiceProvider(
    private val engineMessengerProvider: Provider<EngineMessenger>,
    private val contextProvider: Factory<*>,
    private val loadingScreenProvider: LoadingScreenProvider,
) : Factory<Any?> {
    override fun get(): Any? {
        val engineMessenger = engineMessengerProvider.get()
        val context = contextProvider.get() as Context
        // Each get calls LoadingScreenProvider.get, which loads the screen into the activity
        // again. The nullable cast accepts a null result when no implementation is found.
        val loadingScreen = loadingScreenProvider.get() as LoadingScreen?
        return LoadingScreenController(
            engineMessenger = engineMessenger,
            context = context,
            loadingScreen = loadingScreen
        )
    }
}
