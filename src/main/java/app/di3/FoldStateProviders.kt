package app.di3

import androidx.fragment.app.FragmentActivity
import app.largescreen.FoldStateProvider
import largescreen.ActivityLifecycleOrientationResolverFactory

/** The activity's fold-state source, as the splash gets it; null when the app registers none. */
internal fun foldStateProviderOf(activity: FragmentActivity): FoldStateProvider? =
    ActivityLifecycleOrientationResolverFactory.provider.create(activity) { activity.requestedOrientation = it }
