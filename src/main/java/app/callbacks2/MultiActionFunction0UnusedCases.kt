package app.callbacks2

import app.info.AppInfoProvider

/**
 * Case 5 of [MultiActionFunction0], moved here verbatim: no code creates it, and its
 * `app.info.AppInfoProvider` is a type the tree does not hold.
 */
class MultiActionFunction0UnusedCases(
    val kind: Int,
    val target: Any,
) {
    fun invoke(): Any? {
        return when (kind) {
            // Only a package name under the "com.ixtenix." prefix gives true.
            5 -> { (target as AppInfoProvider).getContext().packageName.startsWith("com.ixtenix.") }
            else -> throw IllegalArgumentException()
        }
    }
}
