package app.di3

import androidx.fragment.app.FragmentActivity
import app.largescreen.FoldStateProvider
import app.largescreen.LargeScreenHolder
import java.util.ServiceLoader

/**
 * The fold-state source registered as a service, loaded with the activity and kept per activity
 * until it is destroyed. Null when the app registers none.
 */
internal fun foldStateProviderOf(activity: FragmentActivity): FoldStateProvider? =
    ServiceLoader.load(FoldStateProvider::class.java, FoldStateProvider::class.java.classLoader).firstOrNull()
        ?.let { found -> LargeScreenHolder.providers.getOrCreate(activity) { found.also { it.load(activity) } } }
