/*
 * Wires the activity-scoped object graph for MainActivity and hands its parts to it. The
 * constructor only builds providers. Most are wrapped in DoubleCheck, so each binding is created
 * at its first get and the same instance is returned afterwards, which lets engineMessenger,
 * productBinding, rootLayout and billingBinding be shared among the bindings that take them.
 * inject then pulls every binding, casts the untyped results to the field types and assigns them
 * to MainActivity, together with app-wide values from ServiceLocator. getNavigationComponent and
 * getAuthComponent build fresh objects on every call.
 */
package app.di3



import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.account.AccountProvider
import app.ads.inventory.InventoryFactory
import app.ads.inventory.InventoryRegistry
import app.billing.support.FelisBillingBinding
import app.compliance3.ComplianceBindingFactory
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di2.PreferencesProvider
import dialogs.OutsideTouchListenerFactory
import app.engine.EngineMessengerFactory
import app.filemanager.ShareStateProvider
import app.inventory.ads.BindingFactory
import app.navigation.NavigationProvider
import app.navigation2.NavigationBannerController
import com.ixtenix.engine.notifications.NotificationBindingImpl
import app.obstructions.DisplayObstructions
import app.obstructions.DisplayObstructionsFactory
import app.obstructions2.DisplayObstructionsBindingImpl
import app.selsanix.SelsaNixBindingImpl
import com.ixtenix.engine.gamewall.GameWallBindingImpl
import com.ixtenix.engine.userstate.UserStateBinding
import app.util.AppStoreGroups
import com.ixtenix.engine.EngineBinding
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.billing.api.BillingDelegate
import dialog2.ImmersiveController
import ixbevan.binding.IxbeVanBridge
import dagger.internal.DoubleCheck
import dagger.internal.InstanceFactory
import java.util.ServiceConfigurationError
import felis.component.ServiceLocator
import dagger.internal.Preconditions
import permissions.external.ExternalPermissionsRepository
import permissions.external.ExternalPermissionsRequestImpl
import permissions.external.PermissionExplanationFactory
import scene.SceneController
import lornetia.LorneTiaAds
import lornetia.LorneTiaImpl
import talkback.FelisTalkbackBinding
import widget.Widget
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import aas.FelisAntiAddiction
import app.ads.inventory.AdInventory
import app.engine.EngineMessenger
import app.network.UserStateProvider
import app.notifications.local.LocalNotifications
import app.selsanix.LegacySelsaNixBinding
import com.ixtenix.engine.promo.SelsaNixManager
import audio.MicrophoneSource
import com.ixtenix.engine.billing.BillingBinding
import com.ixtenix.engine.gamewall.GameWallBinding
import com.ixtenix.engine.inventory.InventoryBinding
import com.ixtenix.engine.notifications.NotificationBinding
import com.ixtenix.engine.obstructions.DisplayObstructionsBinding
import com.ixtenix.engine.talkback.TalkbackBinding
import dagger.internal.Factory
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import videogallery.ui.SoftViewController
import app.largescreen.LargeScreenActivityHandler
import com.ixtenix.engine.authentication.AuthenticationBinding
import com.ixtenix.engine.compliance.ComplianceBinding
import com.ixtenix.engine.countrymanager.CountryManagerBinding
import com.ixtenix.engine.filemanager.FileManagerBinding
import com.ixtenix.engine.gamecenter.GameCenterBinding
import com.ixtenix.engine.loadingscreen.LoadingScreenBinding
import com.ixtenix.engine.permissions.PermissionsBinding
import com.ixtenix.engine.usersupport.UserSupportBinding

/**
 * Activity-scoped component that creates the engine bindings and injects them into [MainActivity].
 */
public class MainActivityComponent(
    context: Context,
    lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val engineBinding: EngineBinding,
    private val activity: FragmentActivity,
) : MainActivityInjector {
    // Messenger
    private val engineBindingProvider = InstanceFactory.create(engineBinding)
    /**
     * Wraps the lifecycle owner so EngineMessengerFactory can take it as a provider; Dagger's
     * InstanceFactory returns this same instance on every get.
     */
    private val lifecycleOwnerProvider = InstanceFactory.create(lifecycleOwner)
    /**
     * One memoized messenger: every binding below that takes engineMessenger receives this same
     * instance once the first get has created it.
     */
    private val engineMessenger =
        DoubleCheck.provider(
            EngineMessengerFactory(
                engineBindingProvider,
                lifecycleOwnerProvider,
            ),
        )

    /**
     * activityHolder returns the activity as given, while fragmentActivityProvider adds the
     * FragmentActivity cast and the null check; both resolve to the same object.
     */
    private val activityHolder = InstanceFactory.create(activity)
    private val fragmentActivityProvider = ActivityProvider(activityHolder)

    // Billing
    private val billingBinding =
        DoubleCheck.provider(
            BillingBindingFactory(
                complianceSettingsRepository = ActivityLifecycleProvider(activityHolder),
                displayObstructionProvider = fragmentActivityProvider,
                engineMessenger = engineMessenger,
            ),
        )

    /**
     * Its value is used as AdInventory, since inject and several factories below cast it to that
     * type. Because it is memoized, the game wall, promo, IxbeVan and inventory bindings all share
     * one inventory.
     */
    private val productBinding =
        DoubleCheck.provider(
            ServiceTrackerProvider(activityHolder),
        )

    /**
     * RewardsProvider casts this value to a nullable SoftViewController, so a null result is
     * accepted there.
     */
    private val signalBinding =
        DoubleCheck.provider(
            UniqueServiceProvider(activityHolder),
        )

    // Game wall
    private val gameWallBinding =
        DoubleCheck.provider(
            RewardsProvider(
                fragmentActivityProvider,
                engineMessenger,
                billingBinding,
                productBinding,
                signalBinding,
            ),
        )

    /**
     * Memoized, so bannerHostContainer in inject, IxbeVanBridge and the inventory binding share
     * one layout; the first two cast it to RelativeLayout.
     */
    private val rootLayout = DoubleCheck.provider(BannerLayoutProvider(fragmentActivityProvider))
    /**
     * Passed only to the inventory BindingFactory.
     */
    private val dialogBinding = DoubleCheck.provider(EngineBindingProvider(activityHolder, engineBindingProvider))

    // Promo news
    private val contextProvider = InstanceFactory.create(context)
    /**
     * The coordinator is a separate singleton so selsaNixBinding receives the coordinator
     * provider rather than building its own.
     */
    private val selsaNixCoordinator =
        DoubleCheck.provider(
            SelsaNixCoordinatorFactory(
                activityHolder,
                engineMessenger,
                engineBindingProvider,
                productBinding,
            ),
        )

    /**
     * Reaches the coordinator through its memoized provider, so the binding reuses the one
     * SelsaNixManager, which is registered only once as a lifecycle observer.
     */
    private val selsaNixBinding =
        DoubleCheck.provider(
            SelsaNixBindingFactory(selsaNixCoordinator, engineMessenger, productBinding),
        )

    /**
     * The bridge casts the shared rootLayout to RelativeLayout and the shared product binding to
     * AdInventory.
     */
    private val ixbeVanBinding =
        DoubleCheck.provider(
            IxbeVanBindingFactory(rootLayout, engineMessenger, productBinding),
        )

    /**
     * The inner LoadingScreenProvider is not memoized, but SoundServiceProvider calls it only from
     * its own get. The outer DoubleCheck runs that get once, so through this path the loading
     * screen is loaded into the activity only once. inject casts the result to
     * LoadingScreenBinding, and the inventory BindingFactory also receives it.
     */
    private val loadingScreenProvider =
        DoubleCheck.provider(
            SoundServiceProvider(engineMessenger, contextProvider, LoadingScreenProvider(activityHolder)),
        )

    // Inventory
    private val inventoryBinding =
        DoubleCheck.provider(
            BindingFactory(
                activityHolder,
                productBinding,
                rootLayout,
                engineMessenger,
                billingBinding,
                dialogBinding,
                contextProvider,
                selsaNixBinding,
                ixbeVanBinding,
                loadingScreenProvider,
                AuthComponentProvider(activityHolder),
            ),
        )

    // Compliance binding
    private val complianceBinding =
        DoubleCheck.provider(
            ComplianceBindingFactory(fragmentActivityProvider, lifecycleOwnerProvider, engineMessenger),
        )

    // AuthenticationBinding
    private val authenticationBinding =
        DoubleCheck.provider(
            AuthenticationViewModelProvider(activityHolder, engineMessenger),
        )

    // GameCenterBinding
    private val gameCenterBinding =
        DoubleCheck.provider(
            AuthenticatedViewModelProvider(activityHolder, engineMessenger),
        )

    // FileManagerBinding
    private val fileManagerBinding =
        DoubleCheck.provider(
            ShareStateProvider(
                ServiceLoaderProvider(activityHolder),
                ShareProvider(activityHolder),
                engineMessenger,
            ),
        )

    // TalkbackBinding
    private val talkbackProvider =
        DoubleCheck.provider(
            SingleServiceProvider(activityHolder),
        )
    /**
     * TalkbackBindingFactory casts the memoized talkbackProvider value to a nullable
     * MicrophoneSource, so a null value is passed on as null.
     */
    private val talkbackBinding =
        DoubleCheck.provider(
            TalkbackBindingFactory(talkbackProvider),
        )

    // PermissionsBinding
    private val permissionsBinding =
        DoubleCheck.provider(
            PermissionComponentProvider(
                activityHolder,
                engineMessenger,
            ),
        )

    // DisplayObstructionsBinding
    private val navigationHelper = ActivityLifecycleScopeProvider(activityHolder)
    /**
     * Neither navigationHelper nor activityScope is wrapped in DoubleCheck, so each get on them
     * runs its factory again.
     */
    private val activityScope = ActivityScopeProvider(activityHolder)
    /**
     * The arguments are positional. activityScope fills the factory's displayObstructions slot and
     * is cast to DisplayObstructions, activityHolder fills activityProvider, and navigationHelper
     * fills activityScope and is cast to CoroutineScope.
     */
    private val obstructionsBinding =
        DoubleCheck.provider(
            ObstructionsBindingFactory(
                activityScope,
                engineMessenger,
                activityHolder,
                navigationHelper,
            ),
        )

    // NotificationBinding
    private val notificationBinding =
        DoubleCheck.provider(
            NotificationBindingFactory(activityHolder),
        )

    // CountryManagerBinding
    private val countryManagerBinding =
        DoubleCheck.provider(
            AccountProvider(navigationHelper),
        )

    // UserSupportBinding
    private val userSupportBinding =
        DoubleCheck.provider(
            OutsideTouchListenerFactory(
                engineMessenger,
                ViewModelFactoryProvider(activityHolder),
            ),
        )

    // UserStateBinding
    private val userStateBinding =
        DoubleCheck.provider(
            UserStateBindingFactory(ViewModelProvider(activityHolder)),
        )

    // Large screen handler
    private val walletBinding =
        DoubleCheck.provider(
            ProfileComponentProvider(activityHolder),
        )

    /**
     * A get on a memoized provider creates its binding on the first call and returns the cached
     * one after that, so calling inject again assigns the same bindings. Objects constructed
     * directly here, such as the immersive controller, the host bridge and the widget and scene
     * lists, are new on each call. Any cast that does not match its field type throws
     * ClassCastException.
     */
    override fun inject(mainActivity: MainActivity) {
        mainActivity.engineMessenger = engineMessenger.get()

        // Game wall
        mainActivity.gameWallBinding = gameWallBinding.get()
        // This is the productBinding value typed as AdInventory, the same instance the game wall
        // and inventory bindings received.
        mainActivity.sdkBinding = productBinding.get() as AdInventory

        // Inventory
        mainActivity.inventoryBinding = inventoryBinding.get() as InventoryBinding

        // Analytics
        val analytics = ServiceLocator.analytics
        // Dagger's check throws NullPointerException if ServiceLocator.analytics is null.
        Preconditions.checkNotNullFromProvides(analytics)
        mainActivity.analytics = analytics

        // Compliance binding
        mainActivity.complianceBinding = complianceBinding.get() as ComplianceBinding

        // Billing
        val billing = BillingDelegate
        Preconditions.checkNotNullFromProvides(billing)
        mainActivity.billing = billing
        mainActivity.billingBinding = billingBinding.get()

        // Requires ServiceLocator.component to be an AppComponentImpl and its messaging provider
        // to yield a non-null value.
        val appStateMetadataTracker = (ServiceLocator.component as AppComponentImpl).messagingProvider.get()
        Preconditions.checkNotNullFromProvides(appStateMetadataTracker)
        mainActivity.appStateMetadataTracker = appStateMetadataTracker

        // AuthenticationBinding
        mainActivity.authenticationBinding = authenticationBinding.get() as AuthenticationBinding

        // GameCenterBinding
        mainActivity.gameCenterBinding = gameCenterBinding.get() as GameCenterBinding

        // RootLayout
        mainActivity.bannerHostContainer = rootLayout.get() as android.widget.RelativeLayout

        // Navigation
        val navigation = NavigationProvider.getNavigation(activity)
        Preconditions.checkNotNullFromProvides(navigation)
        mainActivity.navigation = navigation

        // HostBridge
        val inventory = inventoryBinding.get() as InventoryBinding
        // Because inventoryBinding is memoized, this controller wraps the same InventoryBinding
        // assigned above, together with the engine binding given to the constructor.
        mainActivity.hostBridge = NavigationBannerController(engineBinding, inventory)

        // Share
        mainActivity.shareManager = ShareProvider.createShare(activity)

        // Loading screen
        mainActivity.loadingScreenBinding = loadingScreenProvider.get() as LoadingScreenBinding

        // Wraps a ShareStateProvider built from two activity-based providers and the shared
        // messenger; the cast throws unless it is a FileManagerBinding.
        mainActivity.fileManagerBinding = fileManagerBinding.get() as FileManagerBinding

        // TalkbackBinding
        mainActivity.talkbackBinding = talkbackBinding.get()

        // Permissions binding
        mainActivity.permissionsBinding = permissionsBinding.get() as PermissionsBinding

        // Display binding
        mainActivity.displayObstructionsBinding = obstructionsBinding.get()

        // Notifications binding
        mainActivity.notificationBinding = notificationBinding.get()

        // Country manager binding
        mainActivity.countryManagerBinding = countryManagerBinding.get() as CountryManagerBinding

        // Support binding
        mainActivity._userSupportBinding = userSupportBinding.get() as UserSupportBinding

        // User state binding
        mainActivity.userStateBinding = userStateBinding.get()

        // Immersive mode controller
        mainActivity.immersiveMode = ImmersiveController(activity)

        // Large screen handler binding
        mainActivity.largeScreenHandler = walletBinding.get() as LargeScreenActivityHandler

        // Widgets (no implementations are bundled)
        val widgetIterator =
            try {
                // The list is empty, so the loop body never runs and widgets is assigned an empty
                // ArrayList.
                emptyList<Widget>().iterator()
            } catch (e: Throwable) {
                throw ServiceConfigurationError(e.message, e)
            }
        val widgets = ArrayList<Widget>()
        while (widgetIterator.hasNext()) {
            val widget = widgetIterator.next()
            widget.load(activity)
            widgets.add(widget)
        }
        mainActivity.widgets = widgets

        // Scene controller (at most one implementation)
        val sceneIterator =
            try {
                // This list is also empty, so the loop and the size check pass and firstOrNull
                // sets sceneController to null.
                emptyList<SceneController>().iterator()
            } catch (e: Throwable) {
                throw ServiceConfigurationError(e.message, e)
            }
        val sceneControllers = ArrayList<SceneController>()
        while (sceneIterator.hasNext()) {
            val sceneController = sceneIterator.next()
            sceneController.load(activity)
            sceneControllers.add(sceneController)
        }
        if (sceneControllers.size > 1) {
            throw IllegalStateException(
                "Multiple implementations available when expecting only one for: '${SceneController::class.java.name}'",
            )
        }
        mainActivity.sceneController = sceneControllers.firstOrNull()

        // Connectivity observer
        val connectivityObserver = ServiceLocator.networkComponent.connectivityObserver
        // The Dagger check throws if the network component has no connectivity observer.
        Preconditions.checkNotNullFromProvides(connectivityObserver)
        mainActivity.connectivityObserver = connectivityObserver
    }

    /**
     * Looks up DisplayObstructions for this activity on each call; the Dagger check throws
     * NullPointerException if the factory returns null.
     */
    override fun getNavigationComponent(): DisplayObstructions {
        val displayObstructions = DisplayObstructionsFactory.getInstance(activity)
        Preconditions.checkNotNullFromProvides(displayObstructions)
        return displayObstructions
    }

    /**
     * Builds a new LorneTiaImpl on every call from the app component and this activity.
     * Requires AppComponent.requireInstance() to be an AppComponentImpl.
     */
    override fun getAuthComponent(): LorneTiaImpl {
        val provider = this.activity
        // Supplies the app-wide config, session, dispatchers and analytics below; the later cast
        // requires it to be an AppComponentImpl.
        val component = AppComponent.getInstance()
        // Scope
        val scope = provider.lifecycleScope
        // Navigation
        val navigation = NavigationProvider.getNavigation(provider)
        val preferencesProviderFactory = PreferencesProvider(component, 1)
        val componentImpl = component as AppComponentImpl
        // Compliance
        val complianceProvider = ServiceLocator.getCompliance()
        Preconditions.checkNotNullFromComponent(complianceProvider)
        // Analytics
        val baseAnalytics = component.getAdConfig()
        Preconditions.checkNotNullFromComponent(baseAnalytics)

        // The permissions repository runs on AppComponentImpl's IO dispatcher; the check throws if
        // that provider yields null.
        val mainScope = componentImpl.ioDispatcher.get()
        Preconditions.checkNotNullFromComponent(mainScope)

        // DoubleCheck.lazy defers the preferences lookup until it is first read and then caches
        // that one value. The generic cast cannot check the element type, so a value of another
        // type would fail only when read.
        val provider3 = DoubleCheck.lazy(preferencesProviderFactory as Provider<android.content.SharedPreferences>)

        val externalRepository =
            ExternalPermissionsRepository(mainScope, provider3)

        val context = provider.applicationContext
        // The explanation factory gets the application context rather than the activity.
        val provider2 = PermissionExplanationFactory(context)

        // The permission request shares the activity, its lifecycle scope and the navigation with
        // the LorneTiaImpl built at the end, which receives this request.
        val externalRequest =
            ExternalPermissionsRequestImpl(
                activity = provider,
                activityScope = scope,
                navigation = navigation,
                analytics = baseAnalytics,
                repository = externalRepository,
                permissionExplanationFactory = provider2,
            )
        // Splash ads
        val array9 =
            InventoryRegistry.listeners
                .getOrCreate(provider, InventoryFactory(provider, 0))
                .adsComponent()
                .splashAds()
        // The check throws if splashAds() returns null for this activity's inventory registry
        // entry.
        Preconditions.checkNotNullFromProvides(array9)

        // Purchase provider
        val purchaseProvider = BillingDelegate
        Preconditions.checkNotNullFromProvides(purchaseProvider)

        // Config
        val config2 = component.getConfig()
        Preconditions.checkNotNullFromComponent(config2)
        // Session
        val componentSession = component.getSession()
        Preconditions.checkNotNullFromComponent(componentSession)
        // mainDispatcher is passed to LorneTiaAds, while ioDispatcher went to the repository
        // above.
        val mainScope2 = component.getMainDispatcher()
        Preconditions.checkNotNullFromComponent(mainScope2)
        // Computed from the application context; the same call is made again below to set
        // privacyConsentRequired.
        val predicate = AppStoreGroups.isChinaGeneral(context)
        val starting =
            LorneTiaAds(provider, array9, purchaseProvider, config2, componentSession, mainScope2, predicate)
        // Heartbeat trigger
        val heartbeatTrigger = componentImpl.adLoaderProvider.get()
        Preconditions.checkNotNullFromComponent(heartbeatTrigger)
        // Is China
        val isChina = AppStoreGroups.isChinaGeneral(context)
        // This second ad config value is what LorneTiaImpl receives as analytics, while the first
        // one went to the permission request.
        val componentAdConfig = component.getAdConfig()
        Preconditions.checkNotNullFromComponent(componentAdConfig)
        // Preferences
        val sharedPreferences = context.getSharedPreferences("UserAuthentication", 0)
        Preconditions.checkNotNullFromProvides(sharedPreferences)
        // Nothing in this method is cached, so two calls also create two repositories, two
        // permission requests and two LorneTiaAds objects.
        return LorneTiaImpl(
            activity = provider,
            activityScope = scope,
            compliance = complianceProvider,
            externalPermissionsRequest = externalRequest,
            ads = starting,
            heartbeatTrigger = heartbeatTrigger,
            privacyConsentRequired = isChina,
            analytics = componentAdConfig,
            sharedPreferences = sharedPreferences,
        )
    }
}

// Factories for the bindings built above. Each takes the activity-scoped providers the component
// passes and reads the application-wide values from AppComponent.

class BillingBindingFactory(
    private val complianceSettingsRepository: Factory<*>,
    private val displayObstructionProvider: Factory<*>,
    private val engineMessenger: Provider<EngineMessenger>,
) : Factory<BillingBinding> {
    /**
     * complianceSettingsRepository's value is cast to Lifecycle and displayObstructionProvider's
     * value to FragmentActivity. The coroutine scope comes from CoroutineScopeProvider's shared
     * holder, and the ad config, main dispatcher and preferences come from AppComponent.
     */
    override fun get(): BillingBinding {
        val component = AppComponent.getInstance()
        return FelisBillingBinding(
            complianceSettingsRepository.get() as Lifecycle,
            displayObstructionProvider.get() as FragmentActivity,
            CoroutineScopeProvider.SingletonHolder.instance.get() as CoroutineScope,
            BillingDelegate,
            engineMessenger.get(),
            component.getAdConfig(),
            FelisAntiAddiction,
            component.getMainDispatcher(),
            component.getPreferences(),
        )
    }
}

/**
 * Each get builds a new GameWallBindingImpl; the component wraps this factory in DoubleCheck, so
 * it runs once per component.
 */
class RewardsProvider(
    private val activityProvider: Factory<*>,
    private val engineMessenger: Provider<EngineMessenger>,
    private val billingBinding: Provider<BillingBinding>,
    private val adInventory: Provider<*>,
    private val softViewController: Provider<*>,
) : Factory<GameWallBinding> {
    /**
     * adInventory must yield an AdInventory, while softViewController may yield null because its
     * cast is nullable; the scopes and preferences come from AppComponent.
     */
    override fun get(): GameWallBinding {
        val component = AppComponent.getInstance()
        return GameWallBindingImpl(
            activityProvider.get() as FragmentActivity,
            engineMessenger.get(),
            billingBinding.get(),
            adInventory.get() as AdInventory,
            softViewController.get() as SoftViewController?,
            component.getDefaultScope(),
            component.getMainScope(),
            component.getPreferences(),
        )
    }
}

/**
 * The legacy promo news coordinator: a SelsaNixManager over the activity, with the app's config
 * and main scope, observing the activity's lifecycle.
 */
class SelsaNixCoordinatorFactory(
    private val activityProvider: Factory<*>,
    private val engineMessenger: Provider<EngineMessenger>,
    private val engineBinding: Factory<EngineBinding>,
    private val adInventory: Provider<*>,
) : Factory<LegacySelsaNixBinding> {
    /**
     * Each get adds the new manager as an observer of the activity lifecycle, so every call
     * registers one more observer; the component's DoubleCheck limits this to a single call.
     */
    override fun get(): LegacySelsaNixBinding {
        val activity = activityProvider.get() as FragmentActivity
        val component = AppComponent.getInstance()
        return SelsaNixManager(activity, engineMessenger.get(), engineBinding.get(), component.getConfig(),
            adInventory.get() as AdInventory, component.getMainScope()).also { activity.lifecycle.addObserver(it) }
    }
}

class SelsaNixBindingFactory(
    private val coordinator: Provider<LegacySelsaNixBinding>,
    private val engineMessenger: Provider<EngineMessenger>,
    private val adInventory: Provider<*>,
) : Factory<InventoryBinding.SelsaNixBinding> {
    /**
     * Combines the coordinator, cast to LegacySelsaNixBinding, with the shared messenger, the
     * inventory and AppComponent's main scope.
     */
    override fun get(): InventoryBinding.SelsaNixBinding =
        SelsaNixBindingImpl(
            engineMessenger.get(),
            coordinator.get() as LegacySelsaNixBinding,
            adInventory.get() as AdInventory,
            AppComponent.getInstance().getMainScope(),
        )
}

class IxbeVanBindingFactory(
    private val rootLayout: Provider<*>,
    private val engineMessenger: Provider<EngineMessenger>,
    private val adInventory: Provider<*>,
) : Factory<InventoryBinding.IxbeVanBinding> {
    /**
     * Casts rootLayout to RelativeLayout and the inventory to AdInventory; either cast throws
     * ClassCastException on any other type.
     */
    override fun get(): InventoryBinding.IxbeVanBinding =
        IxbeVanBridge(rootLayout.get() as RelativeLayout, engineMessenger.get(), adInventory.get() as AdInventory)
}

class TalkbackBindingFactory(private val microphoneSource: Provider<*>) : Factory<TalkbackBinding> {
    /**
     * The nullable cast lets a null microphone source pass through to FelisTalkbackBinding.
     */
    override fun get(): TalkbackBinding = FelisTalkbackBinding(microphoneSource.get() as MicrophoneSource?)
}

class ObstructionsBindingFactory(
    private val displayObstructions: Factory<*>,
    private val engineMessenger: Provider<EngineMessenger>,
    private val activityProvider: Factory<*>,
    private val activityScope: Factory<*>,
) : Factory<DisplayObstructionsBinding> {
    /**
     * Casts each factory value to the type DisplayObstructionsBindingImpl takes and adds the
     * preferences and the default dispatcher from AppComponent; the component's
     * obstructionsBinding shows which provider fills each slot.
     */
    override fun get(): DisplayObstructionsBinding {
        val component = AppComponent.getInstance()
        return DisplayObstructionsBindingImpl(
            displayObstructions.get() as DisplayObstructions,
            component.getPreferences(),
            engineMessenger.get(),
            activityProvider.get() as FragmentActivity,
            activityScope.get() as CoroutineScope,
            component.getDefaultDispatcher(),
        )
    }
}

class NotificationBindingFactory(private val activityProvider: Factory<*>) : Factory<NotificationBinding> {
    /**
     * LocalNotifications comes from GameFlowProvider's shared instance, whose get builds a new one
     * on each call; the coroutine scope is the shared one that billing also uses.
     */
    override fun get(): NotificationBinding =
        NotificationBindingImpl(
            activityProvider.get() as FragmentActivity,
            AppComponent.getInstance().getAdConfig(),
            GameFlowProvider.InstanceHolder.companion.get() as LocalNotifications,
            CoroutineScopeProvider.SingletonHolder.instance.get() as CoroutineScope,
        )
}

class UserStateBindingFactory(private val userStateProvider: Factory<*>) : Factory<UserStateBinding> {
    /**
     * Returns only the userState property of the provider's value, which must be a
     * UserStateProvider.
     */
    override fun get(): UserStateBinding = (userStateProvider.get() as UserStateProvider).userState
}
