package app.callbacks

import android.content.SharedPreferences
import android.net.NetworkCapabilities
import com.ixtenix.felis.ui.webview.WebViewFragment
import app.aas.AasStatus
import advertising2.GoogleAdvertisingIdProvider
import app.compliance.callbacks.DispatchingCallback
import app.loading.LoadingDialogBinding
import app.logging.FileLog
import app.permissions.PermissionCallbackLambda
import app.persistence.PersistenceProvider
import app.selsanix.SelsaNixBindingImpl
import app.rewarded.RewardedAdBinding
import app.rewarded.RewardedAdCallback
import app.versions.InventoryVersionProvider
import java.util.Calendar
import dagger.Lazy

class MultiFunction0 (private val switchId: Int, private val b: Any?) : kotlin.jvm.functions.Function0<Any?> {
 override fun invoke(): Any? {
 return when (switchId) {
  0 -> {
  // Null capabilities, such as no active network, count as no VPN.
  val capabilities = b as NetworkCapabilities?; run {
   // 4: NetworkCapabilities.TRANSPORT_VPN
   ((capabilities != null && capabilities.hasTransport(4))) }
  }
  1 -> {
  val sharedPreferencesInject = b as Lazy<*>; run {
         // 5: Calendar.DAY_OF_MONTH
         val currentDate = Calendar.getInstance().get(5)
         val sharedPreferences = sharedPreferencesInject.get() as SharedPreferences
         // Resets the spend total whenever the stored value differs from today's day of month. The
         // -1 default forces a reset on first use. Example: stored 14 and today the 15th gives 15
         // stored and 0.0 wasted.
         if (currentDate != sharedPreferences.getInt("PurchaseGuard.currentMonth", -1)) {
          val editor = sharedPreferences.edit()
          editor.putInt("PurchaseGuard.currentMonth", currentDate)
          editor.putFloat("PurchaseGuard.wasted", 0.0f)
          // apply writes to disk in the background, but the returned preferences already hold the
          // new values.
          editor.apply()
         }
         sharedPreferences
       }
   }
  2 -> {
  val fragment = b as WebViewFragment; run {
    // binding!! throws if the fragment's view is gone. INVISIBLE keeps the progress view's layout
    // space.
    fragment.binding!!.progressView.visibility = (android.view.View.INVISIBLE)
        fragment.getWebView().visibility = (android.view.View.VISIBLE)
   Unit
  }
  }
  3 -> {
  val binding = b as RewardedAdBinding; run {
   binding.engineMessenger.sendMessage(
    "NativeInterface",
    "_OnRewardedAdLoaded",
    ""
   )
   Unit
  }
  }
  4 -> {
  val binding = b as LoadingDialogBinding; run {
    // The flag is set before any engine message goes out.
    binding.loadingStarted.set(true)
    val engineMessenger = binding.engineMessenger
    engineMessenger.onLifecycleReady()
    engineMessenger.sendMessage(
     "NativeInterface",
     "_OnPostLoadingDialogClosed",
     ""
    )
    // _AASEnabled is only ever sent after the dialog-closed message, and only when enabled.
    if (AasStatus.isEnabled(binding.context)) {
     engineMessenger.sendMessage("NativeInterface", "_AASEnabled", "true")
    }
   Unit
  }
  }
  5 -> {
  val provider = b as GoogleAdvertisingIdProvider; run {
   val result = runCatching {
    val value = checkNotNull(provider.advertisingIdClass.value as Class<*>?)
    // Yields the getId Method, or null if the class or method can't be loaded.
    value.getMethod("getId")
   }
   val error = result.exceptionOrNull()
   if (error != null) {
    val message = "Can't load Google advertising id implementation: " + error.message
    if (FileLog.enabled) {
     FileLog.fileLogger.log(message)
    }
   }
   result.getOrNull()
  }
  }
  6 -> {
  val provider = b as PersistenceProvider; run {
   (provider.component.getPersistenceDataController()) }
  }
  7 -> {
  val it = b as SelsaNixBindingImpl; run {
        it.ads.getAdController().load(
      DispatchingCallback(3, it),
      RewardedAdCallback(1, it),
      PermissionCallbackLambda(2, it)
    )
   Unit
  }
  }
  else -> {
  val it = b as InventoryVersionProvider; run {
        val resources = it.context.getResources()
        val identifier =
         resources.getIdentifier("o7inventory_implementation_version", "string", it.context.getPackageName())
        // getIdentifier returns 0 when the resource is absent, so this yields null rather than
        // throwing.
        if (identifier != 0) resources.getString(identifier) else null
   }
  }
 }
 }
}
