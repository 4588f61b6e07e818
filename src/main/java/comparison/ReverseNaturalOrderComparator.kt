/*
 * Orders comparable values descending by swapping compareTo's operands, and its reversed() returns
 * the ascending singleton, so the two pair up.
 */
package comparison

object ReverseNaturalOrderComparator : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrderComparator
    }
}
