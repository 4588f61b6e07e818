/*
 * Bridges the app's Navigation interface onto a Jetpack NavController hosted in an inflated
 * container. setContainer must run first: it inflates the container, wires the optional loading
 * screen, finds the NavHost and registers this object and the ResultHandler with its controller.
 * Navigation requests are wrapped in action objects and deferred by executeNavigationAction until
 * the activity is started. Destination changes feed the ResultHandler and tell visibility
 * callbacks when the start destination is left or re-entered. Back presses go first to
 * lifecycle-gated handlers and then to the back stack.
 */
package app.navigation4

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ads.banner.CleanupAction
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withStarted
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavHost
import app.callbacks2.MultiActionFunction0
import app.lazy.LogUtils
import app.navigation.Destination
import app.navigation.NavigationMarkers
import app.navigation.Navigator
import app.util.addSynchronized
import app.util.forEachSynchronized
import app.util.removeSynchronized
import com.ixtenix.coloring.R
import com.ixtenix.felis.navigation.Navigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import navigation.background.SurfaceViewBackground
import dagger.Lazy

class NavigationImpl(activity: FragmentActivity,
                     private val deepLinkFactory: DestinationUrlResolver,
                     val resultHandler: ResultHandler,
                     val loadingScreen: SurfaceViewBackground?,
                     private val mainImmediateScope: Lazy<CoroutineScope>): Navigation, NavController.OnDestinationChangedListener {

    private val activity = activity
    /**
     * Callbacks told whether the current destination is something other than the start
     * destination; each is removed when its lifecycle owner is destroyed.
     */
    private val visibilityListeners = mutableListOf<Navigation.ResultCallback>()
    /**
     * Custom back handlers, asked in insertion order before the back stack is popped; each is
     * removed when its owner is destroyed.
     */
    private val backHandlers = mutableListOf<LifecycleGatedListener>()
    /**
     * Set by setContainer; any method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController
    private lateinit var navContainer: View
    /**
     * Last value sent to visibility listeners; it starts false, so the first move off the start
     * destination reports true.
     */
    private var backEnabled = false

    override fun setContainer(container: ViewGroup) {
        navContainer = LayoutInflater.from(container.context).inflate(
                R.layout.felis_navigation_container, container, false)
        val activity = activity
        loadingScreen?.let {
            it.activity = activity
            it.container = navContainer
            it.containerId = R.id.loadingScreenPlaceholder
            // The activity's lifecycle scopes this callback, so the loading screen receives
            // enabled changes until the activity is destroyed.
            addResultCallback(activity, it)
        }
        container.addView(navContainer)
        // The cast fails if no fragment with this id exists or if that fragment is not a NavHost.
        navController = (activity.supportFragmentManager.findFragmentById(
                R.id.felis_navigation_host_fragment) as NavHost).navController
        navController.addOnDestinationChangedListener(this)
        resultHandler.setNavController(navController)
    }

    override fun navigate(id: Int, clearBackStack: Boolean, args: Bundle?, popUpTo: Int?) {
        executeNavigationAction(NavigateToDestinationAction(
                id, this, clearBackStack, popUpTo, args))
    }

    override fun navigate(destination: Destination, requestCode: Int?) {
        val url = deepLinkFactory.resolveUrl(destination)
        executeNavigationAction(NavigateToDeepLinkAction(
                url, this, destination.cancelable, requestCode))
    }

    override fun navigate(destinations: List<Destination>, requestCode: Int?) {
        // Only the first destination carries the request code. For three destinations and code 7,
        // the calls get 7, null and null.
        destinations.forEachIndexed { index: Int, destination: Destination ->
            navigate(destination, index.takeIf { it == 0 }?.run { requestCode })
        }
    }

    override fun navigateUp(requestCode: Int?) {
        executeNavigationAction(MultiActionFunction0(this, requestCode))
    }

    override fun clearBackStack(requestCode: Int?) {
        executeNavigationAction(CleanupAction(this, requestCode))
    }

    override fun <TArgs> navigateTo(navigator: Navigator<TArgs>) {
        // A navigator already bound to a host is left as it is. The binding is cleared when the
        // activity is destroyed, so the navigator can be bound again.
        if (navigator.host != null) return
        navigator.host = this
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                navigator.host = null
            }
        })
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination,
                                      arguments: Bundle?) {

        resultHandler.handleDestinationChanged(controller)

        // Example: moving from felis_navigation_start_destination to another screen makes enabled
        // true, makes the container clickable and notifies listeners once. Later moves between
        // non-start screens send nothing.
        val enabled = controller.currentDestination?.id != R.id.felis_navigation_start_destination
        if (backEnabled != enabled) {
            navContainer.isClickable = enabled
            backEnabled = enabled

            visibilityListeners.forEachSynchronized { it.onResult(enabled) }
        }
    }

    override fun popBackStack(): Boolean {
        val gatedListeners = synchronized(this) {
            // Handlers run over a copy, so the list may change while they run.
            ArrayList(backHandlers)
        }
        for (gatedListener in gatedListeners) {
            // The first handler that returns true consumes the press, and later handlers are not
            // asked.
            if (gatedListener.onBackPressed()) {
                LogUtils.getLogger().debug(NavigationMarkers.navigationMarker, "Custom back press handler")
                return true
            }
        }

        // Skip the current entry and look for a non-graph destination below it
        val backStack = navController.currentBackStack.value.reversed()
        var isNotFirstDestination = false
        val iterator = backStack.iterator()
        if (iterator.hasNext()) {
            iterator.next()
            // Example: the stack graph, start, A reverses to A, start, graph. After A is skipped,
            // start is not a NavGraph, so the stack is popped. With only graph, start, just the
            // graph is left and false is returned.
            isNotFirstDestination = iterator.asSequence().any { it.destination !is NavGraph }
        }
        return if (isNotFirstDestination) {
            LogUtils.getLogger().debug(NavigationMarkers.navigationMarker, "Navigation back stack")
            navController.popBackStack()
        } else {
            false
        }
    }

    override fun addBackHandler(lifecycleOwner: LifecycleOwner, listener: Navigation.BackHandler) {
        // The gate uses the owner's lifecycle, and the handler is removed when that lifecycle is
        // destroyed.
        val gatedListener = LifecycleGatedListener(lifecycleOwner.lifecycle, listener)
        backHandlers.addSynchronized(gatedListener)
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                backHandlers.removeSynchronized(gatedListener)
            }
        })
    }

    override fun removeResultListener(listener: Navigation.ResultHandler) {
        resultHandler.removeResultListener(listener)
    }

    override fun addResultListener(lifecycleOwner: LifecycleOwner, listener: Navigation.ResultHandler) {
        // The listener is registered at once, and ResultHandler may hand it a stored result
        // straight away.
        resultHandler.addResultListener(listener)
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                resultHandler.removeResultListener(listener)
            }
        })
    }

    /**
     * Without a lifecycle owner, the listener stays until removeResultListener is called.
     */
    override fun addResultListener(listener: Navigation.ResultHandler) {
        resultHandler.addResultListener(listener)
    }

    override fun addResultCallback(lifecycleOwner: LifecycleOwner, listener: Navigation.ResultCallback) {
        visibilityListeners.addSynchronized(listener)
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                visibilityListeners.removeSynchronized(listener)
            }
        })
    }

    override fun canNavigate(destination: Destination): Boolean {
        // The URL is resolved the same way navigate(destination) resolves it, so true means that
        // call would match a deep link in the current graph.
        val destinationUrl = deepLinkFactory.resolveUrl(destination)
        val request = NavDeepLinkRequest.Builder.fromUri(Uri.parse(destinationUrl)).build()
        val match = navController.graph.matchDeepLink(request)
        return match != null
    }

    override fun setResult(resultCode: Int, data: Bundle?) {
        resultHandler.setResult(resultCode, data)
    }

    override fun restoreState(outState: Bundle) {
        // When the resource disables restore, the saved fragment state is dropped from the bundle,
        // so fragments are not recreated from it.
        val restoreAllowed = activity.resources.getBoolean(R.bool.felis_navigation_enable_restore)
        if (!restoreAllowed) {
            val bundle = outState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")
            bundle?.remove("android:support:fragments")
        }
    }

    fun executeNavigationAction(action: () -> Any?) {
        // withStarted suspends until the lifecycle is at least STARTED. A request made while the
        // activity is stopped runs on its next start.
        val scope = mainImmediateScope.get()
        // Runs the action once the activity is at least started
        scope.launch { activity.lifecycle.withStarted { action.invoke() } }
    }
}
