package app.activityresult

import androidx.activity.result.ActivityResultRegistry

/**
 * A simple interface for objects that provide access to an `ActivityResultRegistry`.
 */
fun interface ActivityResultRegistryOwner {
    /**
     * Get an instance of the `ActivityResultRegistry`
     */
    fun getActivityResultRegistry(): ActivityResultRegistry
}
