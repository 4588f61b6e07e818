/*
 * Acts as one object for several callback and factory interfaces, and the integer type fixed at
 * construction picks the branch each method runs. c rebuilds one of three objects from a Bundle,
 * and b loads an extractor constructor by reflection. get produces either a new n1.j_2 or a random
 * Base64 string, and invoke only checks a listener's type. The secondary constructors discard
 * their arguments and fix a type code. The companion holds small arithmetic and string helpers.
 */
package androidx.activity

import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.util.Base64
import com.google.android.gms.internal.play_billing.j0_2
import g1.g_2
import java.lang.reflect.Constructor
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.UUID
import org.slf4j.Logger
import org.slf4j.MarkerFactory
import r9.e0_2
import r9.f0_2
import w1.c0_2

/** Shared callback implementation; [type] selects which behaviour runs. */
class BundleFactory(val type: Int) :
  d2.j_2.a_2.a_3, g_2.a_2<g_2>, q9.n_2<Any>, j1.m_2.a_2<Any?> {

  /**
   * The cast happens before the when, so a listener of any other type throws ClassCastException
   * whatever the type; no branch does more than read javaClass.
   */
  override fun invoke(listener: Any?) {
    val analyticsListener: o1.b_2 = listener as o1.b_2
    when (type) {
      9 -> {
        analyticsListener.javaClass
        return
      }
      10 -> {
        analyticsListener.javaClass
        return
      }
      11 -> {
        analyticsListener.javaClass
        return
      }
      12 -> {
        analyticsListener.javaClass
        return
      }
      13 -> {
        analyticsListener.javaClass
        return
      }
      else -> {
        analyticsListener.javaClass
        return
      }
    }
  }

  @Throws(ClassNotFoundException::class, NoSuchMethodException::class)
  override fun b(): Constructor<out d2.n_2> {
    // Throws ClassNotFoundException when the class is absent, ClassCastException when it does not
    // extend d2.n_2, and NoSuchMethodException when it has no public no-argument constructor.
    return Class.forName("androidx.media3.decoder.midi.MidiExtractor")
      .asSubclass(d2.n_2::class.java)
      .getConstructor()
  }

  @Suppress("UNCHECKED_CAST")
  override fun c(bundle: Bundle): g_2 {
    when (type) {
      5 -> {
        // Key i is required: a missing value throws NullPointerException at !!, and a malformed
        // UUID string makes fromString throw IllegalArgumentException.
        val string: String = bundle.getString(g1.t_2.d_2.i)!!
        string.javaClass
        val uuidfromString: UUID = UUID.fromString(string)
        val parcelableNullToo: Uri? = bundle.getParcelable(g1.t_2.d_2.j)
        val bundle2: BaseBundle = Bundle.EMPTY
        val bundle3: Bundle? = bundle.getBundle(g1.t_2.d_2.k)
        val bundle4: BaseBundle = bundle3 ?: bundle2
        val sObjectsMap: r9.p_2<String, String>
        // With no stored bundle the shared f0_2.g map is used. Otherwise each key whose value
        // reads back as a String is copied, and all other keys are dropped.
        if (bundle4 === bundle2) {
          sObjectsMap = f0_2.g as r9.p_2<String, String>
        } else {
          val hashMap: HashMap<String, String> = HashMap<String, String>()
          if (bundle4 !== bundle2) {
            for (key in bundle4.keySet()) {
              val value: String? = bundle4.getString(key)
              if (value != null) {
                hashMap[key] = value
              }
            }
          }
          sObjectsMap = r9.p_2.a(hashMap)
        }
        val multiSession: Boolean = bundle.getBoolean(
          g1.t_2.d_2.l,
          false
        )
        val playClear: Boolean = bundle.getBoolean(
          g1.t_2.d_2.m,
          false
        )
        val forceDefault: Boolean = bundle.getBoolean(
          g1.t_2.d_2.n,
          false
        )
        val arrayList: ArrayList<Int> = ArrayList<Int>()
        val integerArrayList: ArrayList<Int>? = bundle.getIntegerArrayList(g1.t_2.d_2.o)
        val trackTypes: r9.o_2<Int> = r9.o_2.o(integerArrayList ?: arrayList)
        val byteArray: ByteArray? = bundle.getByteArray(g1.t_2.d_2.p)
        val builder: g1.t_2.d_2.a_2 = g1.t_2.d_2.a_2()
        builder.a = uuidfromString
        // c and g first get defaults here and are then overwritten below, so the values read from
        // the bundle are the ones that reach d_2.
        builder.c = f0_2.g as r9.p_2<String, String>
        builder.g = e0_2.e as r9.o_2<Int>
        builder.b = parcelableNullToo
        builder.c = r9.p_2.a(sObjectsMap)
        builder.d = multiSession
        builder.f = forceDefault
        builder.e = playClear
        builder.g = r9.o_2.o(trackTypes)
        // copyOf gives the builder its own array instead of the one returned from the bundle.
        builder.h = if (byteArray != null) Arrays.copyOf(byteArray, byteArray.size) else null
        return g1.t_2.d_2(builder)
      }
      6 -> {
        // A missing key reads -1, so the check is true only when the int is present and equals 2.
        c7.j_2.c(bundle.getInt(g1.e0_2.a, -1) == 2)
        val maxStars: Int = bundle.getInt(g1.f0_2.e, 5)
        val rating: Float = bundle.getFloat(g1.f0_2.f, -1.0f)
        // A rating of -1.0f, which is also the default for a missing key, selects the constructor
        // without a rating; maxStars defaults to 5.
        return if (rating == -1.0f) g1.f0_2(maxStars) else g1.f0_2(maxStars, rating)
      }
      else -> {
        val parcelableArrayList: ArrayList<Bundle>? =
          bundle.getParcelableArrayList(c0_2.e)
        // A missing list gives the no-argument c0_2; otherwise each Bundle is converted through
        // j1.a_2.a and spread into the vararg constructor.
        if (parcelableArrayList == null) {
          return c0_2()
        }
        return c0_2(
          *j1.a_2.a(g1.j0_2.h, parcelableArrayList).toTypedArray()
        )
      }
    }
  }

  override fun get(): Any {
    when (type) {
      8 -> return n1.j_2()
      else -> {
        // Twelve random bytes fill exactly four Base64 groups, so the encoded text carries no
        // padding.
        val bytes = ByteArray(12)
        o1.h_2.i.nextBytes(bytes)
        return Base64.encodeToString(bytes, 10)
      }
    }
  }

  /**
   * Constructors map to fixed types whatever their arguments: 14, 11, 10 and 9 here, while the
   * last one passes kind through.
   */
  constructor(origin: o1.b_2.a_2?) : this(14)

  constructor(origin: o1.b_2.a_2?, value: Int) : this(11)

  constructor(origin: o1.b_2.a_2?, time: Long) : this(10)

  constructor(origin: o1.b_2.a_2?, item: g1.t_2?, value: Int) : this(9)

  constructor(origin: o1.b_2.a_2?, extra: Any?, kind: Int) : this(kind)

  companion object {
    @JvmStatic
    fun combineHash(i: Int, i2: Int, i3: Int): Int =
      j0_2.k(i) + (i2 + i3)

    // For "a", 1 and 31, "a".hashCode() is 97, so the result is (97 + 1) * 31 = 3038; large values
    // wrap on Int overflow.
    @JvmStatic
    fun hashStringWithSeed(str: String, i: Int, i2: Int): Int = (str.hashCode() + i) * i2

    // For f=5, f2=2, f3=3 and f4=1 the result is 3 * (5 - 2) + 1 = 10.
    @JvmStatic
    fun interpolate(f: Float, f2: Float, f3: Float, f4: Float): Float =
      f3 * (f - f2) + f4

    @JvmStatic
    fun appendBooleanAndChar(sb: StringBuilder, z: Boolean, c: Char): String {
      sb.append(z)
      sb.append(c)
      return sb.toString()
    }

    // Inputs 0 through 4 map to 1 through 5, and every other value, negatives included, maps to 0.
    @JvmStatic
    fun remapIndex(i: Int): Int {
      if (i != 0) {
        if (i != 1) {
          if (i != 2) {
            if (i != 3) {
              return if (i != 4) 0 else 5
            }
            return 4
          }
          return 3
        }
        return 2
      }
      return 1
    }

    @JvmStatic
    fun appendTwoStrings(sb: StringBuilder, str: String, str2: String): String {
      sb.append(str)
      sb.append(str2)
      return sb.toString()
    }

    /** Throws a [NullPointerException] naming [expression] when no marker exists for [name]. */
    @JvmStatic
    fun checkMarker(name: String?, expression: String?, logger: Logger) {
      if (MarkerFactory.getMarker(name) == null) {
        throw NullPointerException("$expression must not be null")
      }
      logger.javaClass
    }
  }
}
