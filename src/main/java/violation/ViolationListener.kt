package violation

/**
 * A news source that, like the manual news, reports its close as ours; SelsaNixManager checks for
 * it. No code in the tree implements it, so only the type is written.
 */
interface ViolationListener
