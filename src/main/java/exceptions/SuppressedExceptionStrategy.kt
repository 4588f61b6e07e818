/*
 * Extends the platform exception strategy so that suppressed exceptions are attached with
 * Throwable.addSuppressed when the reflected SDK level is at least 19, or unknown. Below 19 it
 * leaves the work to the parent strategy.
 */
package exceptions

import platform.DefaultExceptionStrategy

open class SuppressedExceptionStrategy() : DefaultExceptionStrategy() {

    /**
     * The Int is ignored; this simply delegates to the no-argument constructor.
     */
    constructor(@Suppress("UNUSED_PARAMETER") flags: Int) : this()

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (AndroidVersion.sdkInt == null || AndroidVersion.sdkInt >= 19) cause.addSuppressed(exception) else super.addSuppressed(cause, exception)
    }

    object AndroidVersion {
        // Build.VERSION.SDK_INT read via reflection; null when unavailable or not positive.
        @JvmField
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
