package app.util

import androidx.fragment.app.FragmentActivity

/** Waits until this activity is at least RESUMED; see [awaitResumed]. */
suspend fun FragmentActivity.awaitResumed() = awaitResumed(this)
