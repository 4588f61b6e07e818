package app.base

/**
 * One news request: the parsed news response and the preparer of its creatives, for the placement
 * it was made for. The managers compare contexts by identity to drop stale requests.
 */
open class BaseContext(@JvmField val placementIndex: Int) {
    /** The parsed response, a NewsData. */
    @JvmField
    var data: Any? = null

    /** The NewsPreparer of data's creatives. */
    @JvmField
    var preparer: Any? = null
}
