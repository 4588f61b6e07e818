/*
 * Groups stateless helpers: bucket merging from a key catalog, sRGB transfer functions used by an
 * ARGB blend that mixes color in linear light, a millisecond offset from an hours/minutes array,
 * colon-separated int parsing, argument checks, clamping, hash mixing and ASCII-only case changes.
 * Only offsetMillis reads outside state, the time provider from ServiceLocator. g returns a new
 * empty list on each call.
 */
package app.color

import androidx.activity.h_2
import felis.component.ServiceLocator
import g1.z_2
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import va.j_2

object ColorUtils : j_2<MutableList<Any>> {

    override fun g(): MutableList<Any> = mutableListOf()

    fun mergeByKeys(
        existingBucket: Bucket?,
        keys: Array<String>?,
        catalog: Map<String, Bucket>
    ): Bucket? {
        // Without an existing bucket, one key returns the catalog's own instance, not a copy.
        // Several keys merge into a new Bucket, and null or empty keys give null.
        if (existingBucket == null) {
            if (keys == null) return null
            if (keys.size == 1) return catalog[keys[0]]
            if (keys.size > 1) {
                val combined = Bucket()
                for (key in keys) {
                    combined.merge(catalog[key])
                }
                return combined
            }
        } else {
            // An existing bucket is merged into in place and returned; a key missing from the
            // catalog passes null to merge.
            if (keys != null && keys.size == 1) {
                existingBucket.merge(catalog[keys[0]])
            } else if (keys != null && keys.size > 1) {
                for (key in keys) {
                    existingBucket.merge(catalog[key])
                }
            }
        }
        return existingBucket
    }

    fun srgbToLinear(l: Float): Float {
        // Example: 0.5 gives ((0.5 + 0.055) / 1.055)^2.4, about 0.214, and linearToSrgb turns
        // 0.214 back to about 0.5.
        return if (l <= 0.04045f) l / 12.92f else ((l + 0.055f) / 1.055f).toDouble().pow(2.4f.toDouble())
            .toFloat()
    }

    fun linearToSrgb(l: Float): Float {
        return if (l <= 0.0031308f) l * 12.92f else (1.055f * l.toDouble().pow((1 / 2.4f).toDouble()) - 0.055f).toFloat()
    }

    fun blendColors(i0: Int, i1: Int, f: Float): Int {
        // Equal colors, and f at or beyond 0 or 1, return an input unchanged and skip the linear
        // round trip.
        if (i0 == i1) return i0
        if (f <= 0.0f) return i0
        if (f >= 1.0f) return i1
        // Alpha is only scaled to 0..1. Red, green and blue go through srgbToLinear before h_2.d
        // combines them and through linearToSrgb afterwards.
        val i0a = (i0 shr 24 and 255) / 255.0f
        val i0r = ColorUtils.srgbToLinear((i0 shr 16 and 255) / 255.0f)
        val i0g = ColorUtils.srgbToLinear((i0 shr 8 and 255) / 255.0f)
        val i0b = ColorUtils.srgbToLinear((i0 shr 0 and 255) / 255.0f)
        val i1a = (i1 shr 24 and 255) / 255.0f
        val i1r = ColorUtils.srgbToLinear((i1 shr 16 and 255) / 255.0f)
        val i1g = ColorUtils.srgbToLinear((i1 shr 8 and 255) / 255.0f)
        val i1b = ColorUtils.srgbToLinear((i1 shr 0 and 255) / 255.0f)
        val na = h_2.d(i1a, i0a, f, i0a)
        val nr = h_2.d(i1r, i0r, f, i0r)
        val ng = h_2.d(i1g, i0g, f, i0g)
        val nb = h_2.d(i1b, i0b, f, i0b)
        val af = ColorUtils.linearToSrgb(nr) * 255.0f
        val bf = ColorUtils.linearToSrgb(ng) * 255.0f
        val cf = ColorUtils.linearToSrgb(nb) * 255.0f
        // Channels are rounded and shifted back into ARGB positions; an alpha of 128 or more sets
        // the sign bit, so such colors are negative Ints.
        return Math.round(na * 255.0f) shl 24 or (Math.round(af) shl 16) or
                (Math.round(bf) shl 8) or Math.round(cf)
    }

    /**
     * The first entry counts as hours and the last as minutes: [9, 30] gives 32,400,000 +
     * 1,800,000 = 34,200,000 ms, minus the current time, plus millis. An empty array throws
     * NoSuchElementException, and a single entry serves as both.
     */
    fun offsetMillis(millis: Long, dayOfWeeks: IntArray): Long {
        val min = dayOfWeeks.firstOrNull() ?: throw NoSuchElementException("Array is empty.")
        val startTimeMillis = TimeUnit.HOURS.toMinutes(min.toLong()) *
                TimeUnit.MINUTES.toSeconds(1) *
                TimeUnit.SECONDS.toMillis(1)

        val endTimeMillis = (dayOfWeeks.lastOrNull() ?: throw NoSuchElementException("Array is empty.")) *
                TimeUnit.MINUTES.toSeconds(1) * TimeUnit.SECONDS.toMillis(1)

        val timeNow = ServiceLocator.environmentInfo.timeProvider().currentTimeMillis()

        return startTimeMillis + endTimeMillis - timeNow + millis
    }

    fun parseIntArray(day: String): IntArray {
        // "9:30" gives [9, 30]; an empty or non-numeric part, as in "9:", throws
        // NumberFormatException.
        val strings = day.split(":")
        val list = ArrayList<Int>(strings.size)
        for (s in strings) {
            list.add(s.toInt())
        }
        return list.toIntArray()
    }

    @Throws(z_2::class)
    fun checkArgument(errorMessage: String, expression: Boolean) {
        if (!expression) {
            throw z_2.a(null, errorMessage)
        }
    }

    /**
     * Expects min <= max; otherwise a low n returns min even past max, so clamp(5, 10, 0) gives
     * 10.
     */
    fun clamp(n: Int, min: Int, max: Int) = when {
        n < min -> min
        n > max -> max
        else -> n
    }

    fun mixHash(h: Int): Int {
        // Int multiplication wraps on overflow, so every input maps to some Int without failing,
        // and 0 maps to 0.
        var k1 = h * -0x3361d2af
        k1 = java.lang.Integer.rotateLeft(k1, 15)
        k1 *= 0x1b873593
        return k1
    }

    fun String.toUpperAscii(): String {
        val str = this
        // A string with no a..z is returned as the same instance. Otherwise the prefix is copied
        // and only ASCII letters change, so "aé" becomes "Aé".
        for (index in str.indices) {
            val c = str[index]
            if (c in 'a'..'z') {
                return buildString(str.length) {
                    for (index in 0..<index) {
                        this.append(str[index])
                    }
                    for (index in index..str.lastIndex) {
                        val char = str[index]
                        this.append(if (char in 'a'..'z') char.uppercaseChar() else char)
                    }
                }
            }
        }
        return str
    }

    fun String.toLowerAscii(): String {
        val str = this
        // Mirrors toUpperAscii for A..Z; non-ASCII letters such as 'É' are kept.
        for (index in str.indices) {
            val c = str[index]
            if (c in 'A'..'Z') {
                return buildString(str.length) {
                    for (index in 0..<index) {
                        this.append(str[index])
                    }
                    for (index in index..str.lastIndex) {
                        val char = str[index]
                        this.append(if (char in 'A'..'Z') char.lowercaseChar() else char)
                    }
                }
            }
        }
        return str
    }
}
