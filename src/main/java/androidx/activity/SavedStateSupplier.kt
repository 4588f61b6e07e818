/*
 * Supplies a saved-state Bundle for whichever object kind selects by calling that object's own
 * saving method; the last kind saves a navigation host's graph id.
 */
package androidx.activity

import android.os.Bundle
import androidx.fragment.app.b0_2
import androidx.lifecycle.v0_2
import androidx.navigation.fragment.NavHostFragment
import kotlin.Pair

/** Shared saved-state provider; [kind] selects whose state is saved from [target]. */
class SavedStateSupplier(val kind: Int, val target: Any?) : w3.c_2.b_2 {
  override fun a(): Bundle {
    val bundle: Bundle
    when (kind) {
      0 -> {
        bundle = k_2.f((target as k_2))
      }
      1 -> {
        bundle = androidx.fragment.app.p_2.j((target as androidx.fragment.app.p_2))
      }
      2 -> {
        bundle = (target as b0_2).X()
      }
      3 -> {
        bundle = v0_2.a((target as v0_2))
      }
      else -> {
        val navHostFragment: NavHostFragment = (target as NavHostFragment)
        // A graph id of zero saves Bundle.EMPTY, so only a non-zero id is stored under the key
        // shown.
        bundle =
          if (navHostFragment.graphId != 0) {
            j0.c_2.a(
              Pair("android-support-nav:fragment:graphId", navHostFragment.graphId)
            )
          } else {
            Bundle.EMPTY
          }
      }
    }
    return bundle
  }
}
