package app.callbacks

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixtenix.engine.gamewall.GameWallBindingImpl
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.userstate.UserStateImpl
import advertising2.HuaweiAdvertisingIdProvider
import app.appsflyer.AppsFlyerIntegration
import app.component2.AppComponent
import ixbevan.binding.IxbeVanBridge
import app.injection.ComponentProvider
import app.inventory.ads.InventoryCallback
import app.lazy.LogUtils
import app.logging.FileLog
import app.navigation.Destination
import app.notch.ChainObstructionsProvider
import app.notch.ConfigObstructionsProvider
import app.notch.CutoutObstructionsProvider
import app.notch.CutoutObstructionsProviderFactory
import app.notch.DeviceObstructionsProvider
import app.notch.NotchDetector
import app.obstructions.DisplayObstructionsImpl
import app.obstructions.ObstructionsProvider
import app.selsanix.NewsClosedHandler
import app.selsanix.SelsaNixBindingImpl
import app.splash.SplashAdManager
import app.splash.SplashLogger
import app.navigation3.ActivityNavigation
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions

/**
 * Each branch casts b to the type it expects, so a switchId paired with the wrong b throws
 * ClassCastException on invoke. Any id not listed falls into the last branch, which expects
 * SelsaNixBindingImpl.
 */
class SwitchFunction0 (private val switchId: Int, private val b: Any?) : kotlin.jvm.functions.Function0<Any?> {
 override fun invoke(): Any? {
 return when (switchId) {
  0 -> {
  // Calls the delegate on every invoke; caching comes from the lazy in VpnUsageState.
  val state = b as VpnUsageState; run {
   (state.isVpnInUseDelegate()) }
  }
  1 -> {
  val activity = b as MainActivity; run {
   MainActivity.resumeAndRefresh(activity)
  }
  }
  2 -> {
  val activity = b as Activity; run {
   val component = AppComponent.getInstance()
   // The activity must be both a ComponentActivity and a LifecycleOwner, or these casts throw.
   val componentActivity = activity as ComponentActivity
   val lifecycleScope = (activity as LifecycleOwner).lifecycleScope
   val componentProvider = ComponentProvider(0, component)
   // The cutout provider is created once and shared between both uses below
   val cutoutProvider = DoubleCheck.provider(CutoutObstructionsProviderFactory(componentProvider))
   val ioScope = component.getIoScope()
   Preconditions.checkNotNullFromComponent(ioScope)
   val cutoutObstructionsProvider = cutoutProvider.get() as CutoutObstructionsProvider
   val config = component.getConfig()
   Preconditions.checkNotNullFromComponent(config)
   val androidApiObstructionsProvider = cutoutProvider.get() as CutoutObstructionsProvider
   val manufacturerObstructionsProvider = NotchDetector(component.getEnvironmentInfo())
   val defaultObstructionsProvider = DeviceObstructionsProvider(component.getEnvironmentInfo())
   // This list is handed to ChainObstructionsProvider in this order, so reordering changes which
   // source comes first. Config with true leads, config with false sits after the platform and
   // manufacturer sources, and the device default is last.
   val providers = listOf<ObstructionsProvider>(
    ConfigObstructionsProvider(config, true),
    androidApiObstructionsProvider,
    manufacturerObstructionsProvider,
    ConfigObstructionsProvider(config, false),
    defaultObstructionsProvider
   )
   Preconditions.checkNotNullFromProvides(providers)
   val chainObstructionsProvider = ChainObstructionsProvider(providers)
   val displayConfig = component.getConfig()
   Preconditions.checkNotNullFromComponent(displayConfig)

   DisplayObstructionsImpl(
    componentActivity,
    lifecycleScope,
    ioScope,
    cutoutObstructionsProvider,
    chainObstructionsProvider,
    displayConfig
   )
  }
  }
  3 -> {
  val userState = b as UserStateImpl; run {
    val activity = userState.activity
    // Texts come from the activity's resources, so they follow its current locale; 157 is the
    // request code the result comes back under.
    ActivityNavigation.requireNavigation(activity).navigateForResult(
    Destination.ConfirmationDialog(
     title = (activity.getString(com.ixtenix.coloring.R.string.fls_user_state_clean_data_fail_title)),
     content = (activity.getString(com.ixtenix.coloring.R.string.fls_user_state_clean_data_fail_content)),
     confirmText = (activity.getString(com.ixtenix.coloring.R.string.fls_user_state_clean_data_fail_button))), 157
   )
   Unit
  }
  }
  4 -> {
  val gameWall = b as GameWallBindingImpl; run {
   val logger = LogUtils.getLogger()
   val marker = gameWall.logMarker
   Unit
  }
  }
  5 -> {
  val it = b as IxbeVanBridge; run {
   // Sends the cancel message before the closed state, both with an empty payload.
   it.engineMessenger.sendMessage("NativeInterface", "_NativeDialogCancelled", "")
       it.engineMessenger.sendMessage("NativeInterface", "SetIxbeVanClosed", "")
   Unit
  }
  }
  6 -> {
  val provider = b as HuaweiAdvertisingIdProvider; run {
   val result = runCatching {
    // checkNotNull turns a null class into an exception, so it is logged like a missing method.
    // The branch yields the Method, or null on any failure.
    val value = checkNotNull(provider.advertisingIdClass.value as Class<*>?)
    value.getMethod("isLimitAdTrackingEnabled")
   }
   val error = result.exceptionOrNull()
   if (error != null) {
    val message = "Can't load Huawei advertising id implementation: " + error.message
    // Failures are written only when file logging is on; otherwise they pass silently.
    if (FileLog.enabled) {
     FileLog.fileLogger.log(message)
    }
   }
   result.getOrNull()
  }
  }
  7 -> {
  val integration = b as AppsFlyerIntegration; run {
   integration.getContext().getResources().getBoolean(com.ixtenix.coloring.R.bool.felis_appsflyer_fully_compliant)
  }
  }
  8 -> {
  // Logged before the cast, so it runs even if b has the wrong type.
  SplashLogger.log("Splash ad load fail")
  val splashAdManager = b as SplashAdManager; run {
    val deferred = splashAdManager.loadDeferred
    // Completing wakes anything awaiting the load, and clearing the field makes a repeat failure a
    // no-op.
    if (deferred != null) {
     deferred.complete(Unit)
     splashAdManager.loadDeferred = null
    }
   Unit
  }
  }
  9 -> {
  // Returns Unit when a function ran and null when there was none, so callers can tell the two
  // apart.
  val function = b as (() -> Any?)?; run {
   if (function != null) {
    function.invoke()
    Unit
   } else {
    null
   }
  }
  }
  else -> {
  val binding = b as SelsaNixBindingImpl; run {
        binding.ads.getFullScreenAds().show(
         onClosed = NewsClosedHandler(binding),
         onFailed = InventoryCallback(4, binding)
        )
   Unit
  }
  }
 }
 }
}
