package lib.version

import android.content.Context
import dagger.internal.Factory
import inappreview.ReviewLauncher
import javax.inject.Provider

/**
 * Builds the in-app review launcher from the context provider.
 */
class ContextFactory(private val contextProvider: Provider<Context>) : Factory<ReviewLauncher> {
    override fun get(): ReviewLauncher = ReviewLauncher(contextProvider.get())
}
