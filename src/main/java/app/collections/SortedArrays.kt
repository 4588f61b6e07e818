/*
 * Binary searches over the sorted prefix of int or long arrays. Each returns the index of a match,
 * or the insertion point as lo.inv(), which is -(lo + 1) and so always negative.
 */
package app.collections

object SortedArrays {

    val EMPTY_INT_ARRAY = intArrayOf()
    val EMPTY_LONG_ARRAY = longArrayOf()
    val EMPTY_OBJECT_ARRAY = emptyArray<Any?>()


    /**
     * The first size elements must be sorted ascending. Example: [1, 3, 5] and value 4 ends with
     * lo = 2 and returns -3.
     */
    fun binarySearchInts(size: Int, value: Int, array: IntArray): Int {
        var hi = size - 1
        var lo = 0
        while (lo <= hi) {
            // ushr binds looser than +, so this is (hi + lo) ushr 1.
            val mid = hi + lo ushr 1
            val midVal = array[mid]
            if (midVal < value) {
                lo = mid + 1
            } else if (midVal > value) {
                hi = mid - 1
            } else {
                return mid // value found
            }
        }
        return (lo).inv()
    }

    fun binarySearchLongs(array: LongArray, size: Int, value: Long): Int {
        var hi = size - 1
        var lo = 0
        while (lo <= hi) {
            val mid = hi + lo ushr 1
            val midVal = array[mid]
            if (midVal < value) {
                lo = mid + 1
            } else if (midVal > value) {
                hi = mid - 1
            } else {
                return mid // value found
            }
        }
        return lo.inv()
    }
}
