/*
 * Computes the display obstruction areas for a ComponentActivity and the safe area derived from
 * them, and publishes both through state flows. Recomputation happens in five cases: when the
 * window attaches, on changed window insets while the activity is started, on device-info config
 * changes after the first computation, and, below API 28, on display events while obstructions
 * exist. Every recomputation is launched on the default dispatcher and runs under one mutex. The
 * flows are updated only when the fetched list differs from the current one. Inset and config
 * events arrive only after attachToView has been called.
 */
package app.obstructions

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.Observer
import androidx.lifecycle.repeatOnLifecycle
import app.config3.DeviceInfo
import app.display.CutoutInsets
import app.display.cutoutInsetsOf
import app.display.displayListenerAsFlow
import app.display.safeAreasFor
import app.lazy.LogUtils
import app.notch.ChainObstructionsProvider
import app.notch.CutoutObstructionsProvider
import app.orientation.DisplayEdge
import app.screen.windowInfoOf
import app.util.getDisplay2
import app.util.getDisplaySize
import app.window.configureLayoutParams
import com.ixtenix.felis.core.config.Config
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean

internal class DisplayObstructionsImpl(
    private val activity: ComponentActivity,
    private val activityScope: LifecycleCoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher,
    private val androidApiObstructionsProvider: CutoutObstructionsProvider,
    private val obstructionsProvider: ChainObstructionsProvider,
    private val config: Config
) : DisplayObstructions, View.OnApplyWindowInsetsListener, Observer<DeviceInfo?> {

    private var displayJob: Job? = null
    /**
     * Last displayObstructions section seen by onChanged; it starts null, so the first differing
     * config after initialization triggers a refresh.
     */
    private var lastLocation: app.config3.DisplayObstructions? = null
    /**
     * lastInsets and lastWindowInfo let onApplyWindowInsets skip repeated inset callbacks that
     * change nothing relevant.
     */
    private var lastInsets: CutoutInsets? = null
    private var lastWindowInfo: DisplayEdge? = null
    /**
     * Serializes recomputations, so the compare-then-update in retrieveDisplayObstructions and the
     * start or stop of displayJob never interleave between overlapping launches.
     */
    private val mutex = Mutex()
    /**
     * Stays false until the first retrieveDisplayObstructions run, so config events arriving
     * earlier are ignored.
     */
    private val initialized = AtomicBoolean(false)
    private val safeAreaState = MutableStateFlow(
        DisplayObstructions.SafeArea(
            top = 0,
            bottom = 0,
            left = 0,
            right = 0
        )
    )
    /**
     * Starts with the zero safe area and an empty list. If the first fetch also returns an empty
     * list, nothing is published and the zeros remain.
     */
    private val detailedObstructionsState = MutableStateFlow(
        DisplayObstructions.DetailedObstructions(
            safeArea = safeAreaState.value,
            obstructionAreas = emptyList()
        )
    )

    override val safeArea = safeAreaState.asStateFlow()
    override val detailedObstructions = detailedObstructionsState.asStateFlow()

    /**
     * requestWindowFeature only works before the activity's content is set, so this must run
     * before setContentView.
     */
    override fun configureWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LogUtils.getLogger().debug(ObstructionsMarkers.marker, "configuring window for edge to edge")
            activity.apply{
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                with(window) {
                    // Assigning attributes back writes the modified layout params to the window so
                    // they take effect.
                    attributes = attributes.also { configureLayoutParams(it) }
                }
            }
        } else {
            LogUtils.getLogger().debug(ObstructionsMarkers.marker, "ignoring configuring of window, implemented only for api >= 28")
        }
    }

    private fun registerDisplayListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return // only needed below API 28
        }
        // This reads the list just published by retrieveDisplayObstructions, because it is called
        // after the update under the same lock.
        if (detailedObstructionsState.value.obstructionAreas.isEmpty()) {
            // no obstructions: stop listening for display changes
            displayJob?.cancel()
            displayJob = null
        } else if (displayJob == null) {
            // obstructions present: listen for display changes while started
            displayJob = activityScope.launch {
                activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    val displayManager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                    displayManager.displayListenerAsFlow().collect { displayId ->
                        LogUtils.getLogger().debug(ObstructionsMarkers.marker, "detected rotation with displayId = $displayId")
                        // That run calls registerDisplayListener again. Because displayJob is
                        // already set, no second listener is started unless the list has become
                        // empty.
                        retrieveDisplayObstructions()
                    }
                }
            }
        }
    }

    fun retrieveDisplayObstructions() {
        activityScope.launch(defaultDispatcher) {
            mutex.withLock {
                initialized.set(true)
                val windowInfo = windowInfoOf(activity)
                // A null result from the provider chain is treated as no obstructions.
                val obstructions = obstructionsProvider.fetchObstructions(activity, windowInfo) ?: emptyList()
                // Only the list is compared. If the list is unchanged, the safe area is not
                // recomputed and no flow emits.
                if (detailedObstructionsState.value.obstructionAreas != obstructions) {
                    val safeArea = obstructions.safeAreasFor(activity.getDisplay2().getDisplaySize(), windowInfo)
                    val detailedObstructions = DisplayObstructions.DetailedObstructions(
                        safeArea = safeArea,
                        obstructionAreas = obstructions
                    )
                    LogUtils.getLogger().debug(ObstructionsMarkers.marker, "retrieved and set obstructions: $detailedObstructions")
                    // safeArea is updated before detailedObstructions, so a collector of the
                    // detailed flow sees a matching safeArea.
                    safeAreaState.update { safeArea }
                    detailedObstructionsState.update { detailedObstructions }
                }
                // This runs on every call, starting or cancelling the display listener to match
                // the current list.
                registerDisplayListener()
            }
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // Stores the latest raw insets on the API-based provider before any fetch is launched from
        // here.
        androidApiObstructionsProvider.windowInsets = insets
        val cutoutInsets = insets.cutoutInsetsOf()
        val window = activity
        val windowInfo = windowInfoOf(window)
        // For example, a rotation that changes windowInfo while the activity is started triggers a
        // fetch. Callbacks while stopped update neither cached value, so the same insets still
        // trigger a fetch once the activity is started.
        if (window.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && (lastInsets != cutoutInsets || lastWindowInfo != windowInfo)) {
            lastInsets = cutoutInsets
            lastWindowInfo = windowInfo
            LogUtils.getLogger().debug(ObstructionsMarkers.marker, "display or windows changed. windowInfo $lastWindowInfo, windowInsets: $lastInsets")
            retrieveDisplayObstructions()
        }
        return insets
    }

    override fun attachToView(rootView: View) {
        // The activity is the lifecycle owner, so device-info updates are delivered only while it
        // is active.
        config.observeConfig { it.getDeviceInfo() }.observe(activity, this)
        rootView.setOnApplyWindowInsetsListener(this)
    }

    override fun onChanged(value: DeviceInfo?) {
        if (!initialized.get()) {
            return
        }
        // A null DeviceInfo is treated as a null obstruction config, so going from a config to
        // null also triggers a refresh.
        if (value?.displayObstructions != lastLocation) {
            lastLocation = value?.displayObstructions
            LogUtils.getLogger().debug(ObstructionsMarkers.marker, "display obstructions config changed")
            retrieveDisplayObstructions()
        }
    }

    override fun onAttachedToWindow() {
        LogUtils.getLogger().debug(ObstructionsMarkers.marker, "onAttachedToWindow")
        // First computation; it also sets initialized, which enables onChanged.
        retrieveDisplayObstructions()
    }
}
