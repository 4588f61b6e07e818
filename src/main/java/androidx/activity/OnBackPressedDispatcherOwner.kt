package androidx.activity

import androidx.lifecycle.LifecycleOwner

/**
 * A class that has an [OnBackPressedDispatcher].
 */
interface OnBackPressedDispatcherOwner : LifecycleOwner {
    /**
     * Returns the [OnBackPressedDispatcher] that can handle back events for this
     * [OnBackPressedDispatcherOwner].
     *
     * @return The [OnBackPressedDispatcher] for this [OnBackPressedDispatcherOwner].
     */
    val onBackPressedDispatcher: OnBackPressedDispatcher
}
