/*
 * Builds per-activity components on demand. A function object picks a builder by kind, and each
 * builder assembles its result from the app-wide component together with the activity. The ads
 * builder also sets up every ad format provider against the new component before returning it.
 */
package app.ads.inventory

import android.os.Build
import androidx.fragment.app.FragmentActivity
import ads.AdsComponent as DaggerAdsComponent
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.navigation4.DestinationUrlResolver
import app.navigation4.NavigationImpl
import app.navigation4.ResultHandler
import app.usersupport.UserSupportComponent
import com.ixtenix.coloring.R
import navigation.background.SurfaceViewBackground
import navigation.background.SurfaceViewCapturer
import dagger.internal.Preconditions
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import dagger.internal.DoubleCheck

/**
 * The factory the per-activity caches call when they hold nothing for the activity yet: kind 0
 * builds the ads component, kind 1 the navigation and kind 2 the user support component.
 */
class InventoryFactory<T>(private val activity: FragmentActivity, private val kind: Int) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T =
        when (kind) {
            // Any kind other than 0 or 1 builds the user support component. The result is cast to
            // T without a check, so a mismatched T fails only where the value is used.
            0 -> inventoryFactory(activity)
            1 -> navigationFactory(activity)
            else -> userSupportFactory(activity)
        } as T
}

internal fun inventoryFactory(activity: FragmentActivity): DaggerAdsComponent {
    return DaggerAdsComponent(
        AppComponent.getInstance(),
        activity,
        activity.lifecycle
    ).apply {
        // Each provider is set up against the finished component, so formats are ready before a
        // caller receives it.
        adFormatsProvider.get().forEach { provider ->
            provider.setUp(this)
        }
    }
}

internal fun navigationFactory(activity: FragmentActivity): NavigationImpl {
    val appComponent = AppComponent.getInstance()
    val mainScopeProvider = Provider { appComponent.getMainScope() }
    // SupervisorJob keeps one failing child from cancelling the scope. Main.immediate runs work at
    // once when already on the main thread.
    val deferredProvider = Provider { CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()) }
    // The cast throws ClassCastException if the app component is some other implementation.
    val context = (appComponent as AppComponentImpl).context
    val destinationUrlResolver = DestinationUrlResolver(context)
    val resultHandler = ResultHandler()
    val environmentInfo = appComponent.getEnvironmentInfo()
    val mainDispatcher = appComponent.getMainDispatcher()
    // This throws NullPointerException if the component returned null for a dispatcher.
    Preconditions.checkNotNullFromComponent(mainDispatcher)
    val defaultDispatcher = appComponent.getDefaultDispatcher()
    Preconditions.checkNotNullFromComponent(defaultDispatcher)
    // The main scope is fetched from the app component once, on first get, and reused after that.
    val mainScope = DoubleCheck.provider(mainScopeProvider)
    // Screen capture background is only set up on API 24+ and when enabled in resources
    val background = if (Build.VERSION.SDK_INT >= 24 &&
        context.resources.getBoolean(R.bool.felis_navigation_enable_screen_capture)
    ) {
        val capturer = SurfaceViewCapturer(environmentInfo, mainDispatcher, defaultDispatcher)
        SurfaceViewBackground(capturer, mainScope)
    } else {
        null
    }
    // The deferred scope is created only on the first get, and the same scope is returned from
    // then on.
    val cachedDeferredProvider = DoubleCheck.lazy(deferredProvider)
    return NavigationImpl(activity, destinationUrlResolver, resultHandler, background, cachedDeferredProvider)
}

internal fun userSupportFactory(activity: FragmentActivity): UserSupportComponent =
    UserSupportComponent(AppComponent.getInstance(), activity)
