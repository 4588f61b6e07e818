/*
 * Throws IllegalStateException when called from any thread other than the main Looper's.
 */
package app.compliance.core

import android.os.Looper

object MainThreadGuard {
    fun assertMainThread() {
        if (!Looper.getMainLooper().isCurrentThread) {
            throw IllegalStateException("Must be called on main thread")
        }
    }
}
