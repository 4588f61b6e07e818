/*
 * Wraps four single-argument actions as a Function1 selected by switchId; each branch casts p1 and
 * returns Unit, and any id other than 0, 1 or 2 reaches the Bugsnag branch.
 */
package app.callbacks

import com.bugsnag.android.Bugsnag
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import app.dialogs.Dismissible

class LogFunction1 (private val switchId: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {
 override fun invoke(p1: Any?): Any? {
 return when (switchId) {
  0 -> {
    run {
           (p1 as ConnectivityObserver.OnNetworkAvailableListener).onNetworkLost()
   Unit
    }
  }
  1 -> {
  val dialog = p1 as Dismissible; run {
   dialog.dismiss()
   Unit }
  }
  2 -> {
    run {
     kotlin.collections.u_2.o(p1 as List<*>)
   Unit
    }
  }
  else -> {
    run {
     // A null id adds nothing; otherwise only the text after the last dot is kept, so "a.b.c" is
     // stored as "c".
     val reportingId = p1 as String?
     if (reportingId != null) {
      Bugsnag.addMetadata(
       "O7",
       "reportingId",
       reportingId.split(".").last()
      )
     }
   Unit
  }
  }
 }
 }
}
