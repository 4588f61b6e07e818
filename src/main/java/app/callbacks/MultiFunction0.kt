/*
 * Wraps four no-argument actions over a captured value b as a Function0 chosen by switchId, and
 * any other id throws IllegalArgumentException. Id 0 yields a Boolean VPN check, id 1 yields the
 * SharedPreferences after its per-day reset, and ids 2 and 3 return Unit after a UI change or an
 * engine message.
 */
package app.callbacks

import android.content.SharedPreferences
import android.net.NetworkCapabilities
import com.ixtenix.felis.ui.webview.WebViewFragment
import app.inventory.ads.FelisInventoryBinding as RewardedAdBinding
import java.util.Calendar
import dagger.Lazy

class MultiFunction0 (private val switchId: Int, private val b: Any?) : kotlin.jvm.functions.Function0<Any?> {
 override fun invoke(): Any? {
 return when (switchId) {
  0 -> {
  // A null capabilities value counts as no VPN, so the result is false.
  val capabilities = b as NetworkCapabilities?; run {
   // 4: NetworkCapabilities.TRANSPORT_VPN
   ((capabilities != null && capabilities.hasTransport(4))) }
  }
  1 -> {
  val sharedPreferencesInject = b as Lazy<*>; run {
         // 5: Calendar.DAY_OF_MONTH
         val currentDate = Calendar.getInstance().get(5)
         val sharedPreferences = sharedPreferencesInject.get() as SharedPreferences
         // The stored value is a day of month with -1 as default, so the first call always resets;
         // with 14 stored and today the 15th, it writes 15 and sets PurchaseGuard.wasted to 0.
         if (currentDate != sharedPreferences.getInt("PurchaseGuard.currentMonth", -1)) {
          val editor = sharedPreferences.edit()
          editor.putInt("PurchaseGuard.currentMonth", currentDate)
          editor.putFloat("PurchaseGuard.wasted", 0.0f)
          // apply updates the in-memory values at once and writes to disk asynchronously, so the
          // returned instance already sees the reset.
          editor.apply()
         }
         sharedPreferences
       }
   }
  2 -> {
  val fragment = b as WebViewFragment; run {
    // binding!! throws NullPointerException if the fragment has no binding at this point.
    fragment.binding!!.progressView.visibility = (android.view.View.INVISIBLE)
        fragment.webView.visibility = (android.view.View.VISIBLE)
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
  else -> throw IllegalArgumentException("case $switchId is not created by the program, see MultiFunction0UnusedCases")
 }
 }
}
