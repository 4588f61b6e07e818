/*
 * Receives start, stop and error signals and loaded items.
 */
package sdk.config

interface StateListener {
    fun onStart()
    fun onStop()
    fun onError()
    fun onItemsLoaded(item: ArrayList<*>)
}
