/*
 * Serves as one object for several callback interfaces, and the integer type fixed at construction
 * picks the branch each method runs. invoke either hands a player-release timeout error to a
 * listener or only checks the listener's type. c rebuilds one of several objects from a Bundle,
 * reading each keyed value with a default. create returns a shared scheduled executor, and b
 * reports an app's target SDK. The secondary constructors ignore their arguments and fix a type
 * code, so callers choose behaviour by choosing a constructor.
 */
package androidx.activity

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import com.google.firebase.concurrent.ExecutorsRegistrar
import g1.d0_2
import g1.e0_2
import g1.g_2
import g1.i0
import java.util.ArrayList
import java.util.concurrent.ScheduledExecutorService

/** Shared callback implementation; [type] selects which behaviour runs. */
class BundleDispatcher(val type: Int) :
  ba.d_2<Any>, g_2.a_2<g_2>, j1.m_2.a_2<Any?>, ra.e_2.a_2<Context> {

  override fun invoke(listener: Any?) {
    when (type) {
      // Type 8 wraps the timeout cause in an n1.m_2 built with the literal codes shown and passes
      // it to the listener's a method.
      8 -> {
        val playerListener: d0_2.c_2 = listener as d0_2.c_2
        val cause: c7.t_2 = c7.t_2("Player release timed out.")
        playerListener.a(n1.m_2(2, cause, 1003))
        return
      }
      // Reading javaClass only forces the cast, so a listener that is not an o1.b_2 throws
      // ClassCastException; types 9 to 13 and the default do nothing else.
      9 -> {
        (listener as o1.b_2).javaClass
        return
      }
      10 -> {
        (listener as o1.b_2).javaClass
        return
      }
      11 -> {
        (listener as o1.b_2).javaClass
        return
      }
      12 -> {
        (listener as o1.b_2).javaClass
        return
      }
      13 -> {
        (listener as o1.b_2).javaClass
        return
      }
      else -> {
        (listener as o1.b_2).javaClass
        return
      }
    }
  }

  override fun c(bundle: Bundle): g_2 {
    when (type) {
      4 -> {
        val groups: Array<g1.b_2.a_2?>
        val parcelableArrayList: ArrayList<Bundle>? =
          bundle.getParcelableArrayList(g1.b_2.h)
        // A missing list gives an empty array rather than null, so the constructed object always
        // receives a non-null group array.
        if (parcelableArrayList == null) {
          groups = arrayOfNulls(0)
        } else {
          groups = arrayOfNulls(parcelableArrayList.size)
          // Each element Bundle is decoded through the q creator and cast, so the array keeps the
          // stored list order.
          for (i in 0 until parcelableArrayList.size) {
            groups[i] = g1.b_2.a_2.q.c(parcelableArrayList[i]) as g1.b_2.a_2
          }
        }
        val resumePosition: Long = bundle.getLong(g1.b_2.i, 0L)
        val duration: Long = bundle.getLong(g1.b_2.j, -9223372036854775807L)
        val removedCount: Int = bundle.getInt(g1.b_2.k, 0)
        return g1.b_2(
          groups,
          resumePosition,
          duration,
          removedCount
        )
      }
      5 -> {
        // The int under e0_2.a reads -1 when absent, so the value passed to c7.j_2.c is true only
        // when the key is present and holds 0.
        c7.j_2.c(bundle.getInt(e0_2.a, -1) == 0)
        // If the boolean under e is false or missing, the no-argument form is used; if it is true,
        // the stored f flag is passed in.
        return if (bundle.getBoolean(g1.r_2.e, false)) {
          g1.r_2(
            bundle.getBoolean(
              g1.r_2.f,
              false
            )
          )
        } else {
          g1.r_2()
        }
      }
      6 -> {
        val builder: g1.t_2.g_2.a_2 = g1.t_2.g_2.a_2()
        builder.a = bundle.getParcelable<Uri>(g1.t_2.g_2.d)
        builder.b = bundle.getString(g1.t_2.g_2.e)
        bundle.getBundle(g1.t_2.g_2.f)
        return g1.t_2.g_2(builder)
      }
      else -> {
        // A missing item bundle falls back to g1.t_2.g and a missing live bundle leaves the
        // configuration null; the numeric fields fall back to the literal defaults given.
        val itemBundle: Bundle? = bundle.getBundle(i0.c_2.u)
        val item: g1.t_2 =
          if (itemBundle != null) g1.t_2.n.c(itemBundle) as g1.t_2 else g1.t_2.g
        val presentationStart: Long = bundle.getLong(
          i0.c_2.v,
          -9223372036854775807L
        )
        val windowStart: Long = bundle.getLong(
          i0.c_2.w,
          -9223372036854775807L
        )
        val epochOffset: Long = bundle.getLong(
          i0.c_2.x,
          -9223372036854775807L
        )
        val seekable: Boolean = bundle.getBoolean(
          i0.c_2.y,
          false
        )
        val dynamic: Boolean = bundle.getBoolean(
          i0.c_2.z,
          false
        )
        val liveBundle: Bundle? = bundle.getBundle(i0.c_2.C)
        val liveConfiguration: g1.t_2.e_2? =
          if (liveBundle != null) g1.t_2.e_2.l.c(liveBundle) as g1.t_2.e_2 else null
        val placeholder: Boolean = bundle.getBoolean(i0.c_2.Q, false)
        val defaultPosition: Long = bundle.getLong(i0.c_2.R, 0L)
        val duration: Long = bundle.getLong(
          i0.c_2.S,
          -9223372036854775807L
        )
        val firstIndex: Int = bundle.getInt(i0.c_2.T, 0)
        val lastIndex: Int = bundle.getInt(i0.c_2.U, 0)
        val positionInFirst: Long = bundle.getLong(i0.c_2.V, 0L)
        val entry: i0.c_2 = i0.c_2()
        entry.b(
          i0.c_2.s,
          item,
          null,
          presentationStart,
          windowStart,
          epochOffset,
          seekable,
          dynamic,
          liveConfiguration,
          defaultPosition,
          duration,
          firstIndex,
          lastIndex,
          positionInFirst
        )
        entry.l = placeholder
        return entry
      }
    }
  }

  override fun create(container: ba.b_2): Any {
    return ExecutorsRegistrar.b.get() as ScheduledExecutorService
  }

  /**
   * Each secondary constructor drops its arguments and maps to a fixed type: this one to 10, then
   * 13, 9 and 11, while the last one passes kind through unchanged.
   */
  constructor(type: Int, time: Long, origin: o1.b_2.a_2?) : this(10)

  constructor(origin: o1.b_2.a_2?) : this(13)

  override fun b(context: Context): String {
    // A null ApplicationInfo gives an empty string; otherwise the target SDK is returned in
    // decimal, so 34 becomes "34".
    val applicationInfo: ApplicationInfo = context.getApplicationInfo() ?: return ""
    return java.lang.Integer.toString(applicationInfo.targetSdkVersion)
  }

  constructor(origin: o1.b_2.a_2?, value: Int) : this(9)

  constructor(origin: o1.b_2.a_2?, format: g1.q_2?, evaluation: n1.h_2?) : this(11)

  constructor(origin: o1.b_2.a_2?, extra: Any?, kind: Int) : this(kind)

  companion object {
    /** Throws a [NullPointerException] naming [str] when [iterator] is null. */
    @JvmStatic
    fun newListFromIterator(
      iterator: Iterator<*>?,
      str: String?,
    ): ArrayList<Any?> {
      // The iterator is only null-checked and never read, so any non-null iterator produces a new
      // empty list.
      if (iterator == null) {
        throw NullPointerException("$str must not be null")
      }
      return ArrayList<Any?>()
    }

    @JvmStatic
    fun appendIntAndChar(sb: StringBuilder, i: Int, c: Char): String {
      sb.append(i)
      sb.append(c)
      return sb.toString()
    }

    @JvmStatic
    fun appendListAndChar(sb: StringBuilder, list: MutableList<*>, c: Char): String {
      sb.append(list)
      sb.append(c)
      return sb.toString()
    }
  }
}
