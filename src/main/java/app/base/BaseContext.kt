package app.base

/**
 * One loaded news response as a manager serves it: the parsed data and the preparer of its
 * creatives. A manager compares contexts by identity to drop results of an older response.
 */
open class BaseContext(@JvmField val placementIndex: Int) {
    @JvmField
    var data: Any? = null
    @JvmField
    var newsPreparer: Any? = null
}
