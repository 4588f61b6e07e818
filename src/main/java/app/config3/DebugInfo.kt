/*
 * isOverriddenGrid defaults to null, so callers may pass only isDebugIconEnabled.
 */
package app.config3

data class DebugInfo(
    val isOverriddenGrid:String?=null,
    val isDebugIconEnabled:Boolean)
