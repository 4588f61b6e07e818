/*
 * Reports display obstruction areas and the safe area to the engine as JSON, both pushed on change
 * and returned on request. From construction, a coroutine in the activity scope collects the
 * detailedObstructions flow on the background dispatcher. It sends each value to NativeInterface
 * as an _OnDisplayObstructionsInfoChange message. getDisplayObstructionsInfo returns the current
 * value in the same form, since both paths go through toInfoJson, which also adds the activity's
 * current orientation.
 */
package app.obstructions2

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.whenStarted
import app.obstructions.DisplayObstructions
import com.ixtenix.engine.obstructions.DisplayObstructionsBinding
import com.ixtenix.engine.obstructions.DisplayObstructionsInfoChangeMessage
import com.ixtenix.engine.obstructions.ObstructionMessage
import com.ixtenix.engine.obstructions.SafeAreaMessage
import injection.JsonSerializer
import app.engine.EngineMessenger
import app.screen.windowInfoOf
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import reporting.ErrorReporter

class DisplayObstructionsBindingImpl(
    private val displayObstructions: DisplayObstructions,
    private val jsonParser: JsonSerializer,
    private val engineMessenger: EngineMessenger,
    private val activity: FragmentActivity,
    private val activityScope: CoroutineScope,
    private val backgroundDispatcher: CoroutineDispatcher
) : DisplayObstructionsBinding {

    init {
        activityScope.launch {
            // whenStarted pauses collection while the activity is below STARTED and resumes it
            // afterwards, so no messages are sent while the activity is stopped.
            activity.lifecycle.whenStarted {
                withContext(backgroundDispatcher) {
                    displayObstructions.detailedObstructions.collect { obstructions ->
                        engineMessenger.sendMessage(
                            "NativeInterface",
                            "_OnDisplayObstructionsInfoChange",
                            toInfoJson(obstructions)
                        )
                    }
                }
            }
        }
    }

    override fun getDisplayObstructionsInfo(): String {
        ErrorReporter.recordTaggedBreadcrumb("DisplayObstructionsBinding", "getDisplayObstructionsInfo")
        // Reads the flow's current value synchronously, so callers get the latest obstructions
        // without waiting for a push.
        return toInfoJson(displayObstructions.detailedObstructions.value)
    }

    private fun toInfoJson(detailedObstructions: DisplayObstructions.DetailedObstructions): String {
        // Edges become origin plus size; for example, left 10, right 110, top 0 and bottom 40
        // become x 10, y 0, width 100 and height 40. Safe area insets are copied unchanged.
        val msg = DisplayObstructionsInfoChangeMessage(
            orientation = windowInfoOf(activity).orientation,
            obstructions = detailedObstructions.obstructionAreas.map { obstruction ->
                ObstructionMessage(
                    transparent = obstruction.transparent,
                    x = obstruction.left,
                    y = obstruction.top,
                    width = obstruction.right - obstruction.left,
                    height = obstruction.bottom - obstruction.top
                )
            },
            safeArea = SafeAreaMessage(
                top = detailedObstructions.safeArea.top,
                bottom = detailedObstructions.safeArea.bottom,
                left = detailedObstructions.safeArea.left,
                right = detailedObstructions.safeArea.right
            )
        )
        return jsonParser.toJson(DisplayObstructionsInfoChangeMessage::class.java, msg)
    }
}
