/*
 * Declares lifecycle-style control calls for a view that also loads with a FragmentActivity.
 */
package videogallery.ui

import androidx.fragment.app.FragmentActivity
import callback.Loader

interface SoftViewController : Loader<FragmentActivity> {
    fun start()
    fun stop()
    fun resume()
    fun pause()
    fun open()
    fun close()
    fun refresh()
    fun destroy()
}
