package app.display

import android.graphics.Rect
import androidx.lifecycle.LifecycleOwner
import app.obstructions.DisplayObstructions
import kotlinx.coroutines.Job

/**
 * Hands each safe area of [obstructions] to [onSafeArea] as a Rect of insets. The owner launches
 * [collectSafeArea] in [lifecycleOwner]'s scope and keeps the [job] to cancel it.
 */
class SafeAreaRegistration(
    private val obstructions: DisplayObstructions,
    val lifecycleOwner: LifecycleOwner,
    private val onSafeArea: (Rect) -> Unit,
) {
    var job: Job? = null

    suspend fun collectSafeArea() {
        obstructions.safeArea.collect { onSafeArea(Rect(it.left, it.top, it.right, it.bottom)) }
    }
}
