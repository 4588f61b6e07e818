package app.util

import android.content.Context

/**
 * Checks whether the Play Store app carries the expected signature hash; the result is cached.
 */
object PlayStoreChecker {
    private const val PLAY_STORE_PACKAGE_NAME = "com.android.vending"

    private const val PLAY_STORE_SIGNATURE_HASH = "38918a453d07199354f8b19af05ec6562ced5788"

    private var cachedResult: Boolean? = null

    fun isFromPlayStore(context: Context): Boolean {
        cachedResult?.let { return it }

        synchronized(this) {
            // Re-read under the lock so concurrent first calls compute the hashes only once.
            cachedResult?.let { return it }

            // An empty hash list yields false, which is cached too.
            return getSignatureHashes(context, PLAY_STORE_PACKAGE_NAME)
                .any { it == PLAY_STORE_SIGNATURE_HASH }
                .also {
                    cachedResult = it
                }
        }
    }
}
