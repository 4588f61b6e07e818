/*
 * Contract for reading, awaiting, setting and observing a uid string, plus hooking into an
 * Application's lifecycle.
 */
package uid

import android.app.Application

interface UidRetriever {
    val uid: String?
    suspend fun awaitUid(): String
    suspend fun setUid(uid: String)
    fun register(application: Application)
    fun addListener(listener: UidListener)

    interface UidListener {
        fun onUidChanged(uid: String)
    }

}
