/*
 * Dagger factory that loads LoadingScreen implementations into the activity and returns at most
 * one. It builds the candidate list and calls load on each candidate with the activity from the
 * wrapped factory. It rejects more than one candidate and returns the first or null.
 */
package app.di3

import androidx.fragment.app.FragmentActivity
import com.ixtenix.felis.loadingscreen.LoadingScreen
import dagger.internal.Factory
import java.util.ServiceConfigurationError
import loadingscreen.provider.GlobalLoadingScreenProvider

/**
 * Component that provides the [LoadingScreen] instance.
 */
class LoadingScreenProvider(
    private val activityProvider: Factory<*>,
) : Factory<Any?> {
    override fun get(): Any? {
        val fragmentActivity = activityProvider.get() as FragmentActivity
        val iterator =
            try {
                // The list holds exactly one GlobalLoadingScreenProvider, so get returns that
                // instance after loading it.
                listOf<LoadingScreen>(GlobalLoadingScreenProvider()).iterator()
            } catch (e: Throwable) {
                // Any failure while building the list becomes a ServiceConfigurationError that
                // keeps the original message and cause.
                throw ServiceConfigurationError(e.message, e)
            }
        val loadingScreens = ArrayList<LoadingScreen>()
        while (iterator.hasNext()) {
            val loadingScreen = iterator.next()
            loadingScreen.load(fragmentActivity)
            loadingScreens.add(loadingScreen)
        }
        if (loadingScreens.size > 1) {
            throw IllegalStateException(
                "Multiple implementations available when expecting only one for: '${LoadingScreen::class.java.name}'",
            )
        }
        return loadingScreens.firstOrNull()
    }
}
