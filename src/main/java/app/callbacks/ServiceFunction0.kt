/*
 * Wraps nine no-argument factories and actions over a captured value b as a Function0 selected by
 * switchId, and every id outside 0 to 7 reaches the billing check. Most branches cast b and obtain
 * a system service, a dependency or a preferences file from it. Ids 4 and 5 turn failures into a
 * null result instead of throwing, and id 7 switches between first-time news setup and later
 * openings through a shared atomic flag.
 */
package app.callbacks

import android.app.AlarmManager
import android.net.ConnectivityManager
import androidx.activity.ComponentActivity
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.billing.api.BillingDelegate
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserverImpl
import advertising2.GoogleAdvertisingIdProvider
import app.billing.BillingAvailability
import app.component2.AppComponent
import app.core.FelisCore
import app.logging.FileLog
import app.notifications.local.LocalNotificationScheduler
import app.selsanix.SelsaNixBindingImpl
import app.services.ComponentServices

class ServiceFunction0 (private val switchId: Int, private val b: Any?) : kotlin.jvm.functions.Function0<Any?> {
 override fun invoke(): Any? {
 return when (switchId) {
  0 -> {
  val observer = b as ConnectivityObserverImpl; run {
   (observer.context.getSystemService("connectivity") as ConnectivityManager) }
  }
  1 -> {
  val activity = b as ComponentActivity; run {
   (ComponentActivity.g(activity)) }
  }
  2 -> {
  val activity = b as MainActivity; run {
   (MainActivity.createDependency(activity)) }
  }
  3 -> {
  val scheduler = b as LocalNotificationScheduler; run {
   (scheduler.context.getSystemService("alarm") as AlarmManager) }
  }
  4 -> {
  run {
   // Any exception while building ComponentServices is swallowed and null is returned.
   runCatching {
    ComponentServices(AppComponent.getInstance())
   }.getOrNull() }
  }
  5 -> {
  val provider = b as GoogleAdvertisingIdProvider; run {
   val result = runCatching {
    // A null class makes checkNotNull throw IllegalStateException, which runCatching catches just
    // like a missing method, so both end as a null result, logged only when FileLog is enabled.
    val value = checkNotNull(provider.advertisingIdClass.value as Class<*>?)
    value.getMethod("isLimitAdTrackingEnabled")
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
  val provider = b as SharedPreferencesDataProvider; run {
   run sharedPreferences@{
    val context = provider.appContext
    (context.getSharedPreferences(context.getPackageName().toString() + "_preferences", android.content.Context.MODE_PRIVATE)) }
  }
  }
  7 -> {
  val it = b as SelsaNixBindingImpl; run {
   // getAndSet flips the flag atomically, so only the first call initializes news and reports
   // SetNewsReady; every later call opens auto news instead.
   if (!it.newsInitialized.getAndSet(true)) {
                it.legacySelsaNix.initNews()
                it.engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsReady", "false")
            } else {
                it.legacySelsaNix.openAutoNews()
            }
   Unit
  }
  }
  else -> {
  val availability = b as BillingAvailability; run {
   ((FelisCore.getSession().isInitialized() && BillingDelegate.isAvailable() && !availability.repository.get().isRestricted())) }
  }
 }
 }
}
