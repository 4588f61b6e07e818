/*
 * Declares shared top-level values and reverses the bytes of a builder's text.
 */
package injection

import app.lazy.LogUtils
import org.slf4j.Logger

val primes = intArrayOf(2, 3, 5, 7, 11, 14, 17, 19, 23, 29, 31)

// Key bytes
val table = IntArray(60)

val logger: Logger = LogUtils.getLogger()

fun reverseBytes(value: StringBuilder): ByteArray {
    val array = value.toString().toByteArray()
    // With five bytes, mid is 1, so 0↔4 and 1↔3 swap; with no bytes, the loop is empty.
    var mid = (array.size / 2) - 1
    var last = array.size - 1
    for (i in 0..mid) {
        val tmp = array[i]
        array[i] = array[last]
        array[last] = tmp
        --last
    }
    return array
}
