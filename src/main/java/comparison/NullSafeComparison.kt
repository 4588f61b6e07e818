package comparison

/**
 * Compares two objects that can be null.
 * Non-null object is greater than null object is smaller.
 * Both objects null is equal.
 */
object NullSafeComparison {
    @JvmStatic
    fun <T : Comparable<*>> compareNullable(t1: T?, t2: T?): Int {
        return when {
            // Identity check returns 0 for two nulls or the same instance.
            t1 === t2 -> 0
            t1 == null -> -1
            t2 == null -> 1
            else -> (t1 as Comparable<Any>).compareTo(t2)
        }
    }
}
