/*
 * A no-argument call picks its work by switchId and casts the captured b to the type that case
 * needs, so a wrong pairing throws ClassCastException. Case 4 closes out the loading dialog for
 * the engine. Case 5 looks up a method by reflection. Case 6 returns the persistence data
 * controller. Case 7 starts an ad load. Any other id reads the inventory version string.
 */
package app.callbacks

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

/**
 * The cases 4 to 8 of [MultiFunction0], moved here verbatim: no code creates them, and they need
 * types the tree does not hold (LoadingDialogBinding with AasStatus, FileLog, PersistenceProvider,
 * RewardedAdCallback, InventoryVersionProvider) or the excluded DispatchingCallback.
 */
class MultiFunction0UnusedCases (private val switchId: Int, private val b: Any?) {
 fun invoke(): Any? {
 return when (switchId) {
  4 -> {
  val binding = b as LoadingDialogBinding; run {
    binding.loadingStarted.set(true)
    val engineMessenger = binding.engineMessenger
    // onLifecycleReady comes before the close message. _AASEnabled is sent only when AAS is
    // enabled for the context; otherwise nothing more goes out.
    engineMessenger.onLifecycleReady()
    engineMessenger.sendMessage(
     "NativeInterface",
     "_OnPostLoadingDialogClosed",
     ""
    )
    if (AasStatus.isEnabled(binding.context)) {
     engineMessenger.sendMessage("NativeInterface", "_AASEnabled", "true")
    }
   Unit
  }
  }
  5 -> {
  val provider = b as GoogleAdvertisingIdProvider; run {
   // The lookup fails when advertisingIdClass holds null (checkNotNull throws
   // IllegalStateException) or when the class has no getId. The failure is logged only with
   // FileLog enabled, and the case then yields null instead of a Method.
   val result = runCatching {
    val value = checkNotNull(provider.advertisingIdClass.value as Class<*>?)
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
        // All three callbacks wrap the same binding and differ only in their case ids.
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
        // getIdentifier returns 0 when the app package has no such string, so the case yields null
        // rather than throwing.
        val identifier =
         resources.getIdentifier("o7inventory_implementation_version", "string", it.context.getPackageName())
        if (identifier != 0) resources.getString(identifier) else null
   }
  }
 }
 }
}
