/*
 * A no-argument call picks its work by switchId and casts the captured b to the type that case
 * needs, so a wrong pairing throws ClassCastException. Case 3 opens a confirmation dialog for a
 * failed clean of user data. Case 6 reflects a method of the Huawei class. Case 7 reads a Boolean
 * resource. Case 8 releases a pending splash ad load. Any other id shows full-screen ads with
 * handlers for close and failure.
 */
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
 * The cases 3, 6, 7, 8 and the news case of [SwitchFunction0], moved here verbatim: no code in the
 * build creates them, and they need types the tree does not hold (ActivityNavigation and the
 * dialog's content/confirmText, FileLog, AppsFlyerIntegration, SplashAdManager/SplashLogger,
 * NewsClosedHandler, getFullScreenAds).
 */
class SwitchFunction0UnusedCases (private val switchId: Int, private val b: Any?) {
 fun invoke(): Any? {
 return when (switchId) {
  3 -> {
  val userState = b as UserStateImpl; run {
    val activity = userState.activity
    // The dialog's title, content and button text are all read from the activity's resources at
    // the time of the call.
    ActivityNavigation.requireNavigation(activity).navigateForResult(
    Destination.ConfirmationDialog(
     title = (activity.getString(com.ixtenix.coloring.R.string.fls_user_state_clean_data_fail_title)),
     content = (activity.getString(com.ixtenix.coloring.R.string.fls_user_state_clean_data_fail_content)),
     confirmText = (activity.getString(com.ixtenix.coloring.R.string.fls_user_state_clean_data_fail_button))), 157
   )
   Unit
  }
  }
  6 -> {
  val provider = b as HuaweiAdvertisingIdProvider; run {
   // A null advertisingIdClass or a missing isLimitAdTrackingEnabled method makes the lookup fail.
   // The message is logged only with FileLog enabled, and the case yields null instead of a
   // Method.
   val result = runCatching {
    val value = checkNotNull(provider.advertisingIdClass.value as Class<*>?)
    value.getMethod("isLimitAdTrackingEnabled")
   }
   val error = result.exceptionOrNull()
   if (error != null) {
    val message = "Can't load Huawei advertising id implementation: " + error.message
    if (FileLog.enabled) {
     FileLog.fileLogger.log(message)
    }
   }
   result.getOrNull()
  }
  }
  7 -> {
  val integration = b as AppsFlyerIntegration; run {
   // Together with case 6, this is one of only two cases whose result is not Unit.
   integration.getContext().getResources().getBoolean(com.ixtenix.coloring.R.bool.felis_appsflyer_fully_compliant)
  }
  }
  8 -> {
  // The log line is written before the cast, so it appears even when b is not a SplashAdManager.
  SplashLogger.log("Splash ad load fail")
  val splashAdManager = b as SplashAdManager; run {
    val deferred = splashAdManager.loadDeferred
    // Completing the deferred resumes anything awaiting it. Setting it to null afterwards turns a
    // repeat call into a no-op, because the null check then skips it.
    if (deferred != null) {
     deferred.complete(Unit)
     splashAdManager.loadDeferred = null
    }
   Unit
  }
  }
  else -> {
  val binding = b as SelsaNixBindingImpl; run {
        // Closing is handled by NewsClosedHandler, while failure goes to case 4 of
        // InventoryCallback; both wrap the same binding.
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
