package compat

import android.app.Activity

/**
 * MainActivity's API 34+ link hook. The tree holds no body for it and deep links are not served
 * here, so installing it leaves the activity as it is (the no-deep-link path).
 */
object LinkHandler {
    fun install(activity: Activity) {
    }
}
