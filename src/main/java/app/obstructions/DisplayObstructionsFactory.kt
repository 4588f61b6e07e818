package app.obstructions

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.component2.AppComponent
import app.notch.ChainObstructionsProvider
import app.notch.ConfigObstructionsProvider
import app.notch.CutoutObstructionsProvider
import app.notch.DeviceObstructionsProvider
import app.notch.NotchDetector
import app.util.ActivityScopedCache

object DisplayObstructionsFactory {
    private val instances = ActivityScopedCache<DisplayObstructions>()

    /**
     * Throws IllegalArgumentException for activities that are not ComponentActivity.
     */
    fun getInstance(activity: Activity): DisplayObstructions {
        require(activity is ComponentActivity) {"Activity must extends ComponentActivity"}

        // Instances come from the cache, so repeated calls may return an existing object.
        return instances.getOrCreate(activity) {
            val component = AppComponent.getInstance()
            val config = component.getConfig()
            // one cutout provider serves both as the window-insets receiver and as a chain link
            val cutoutObstructionsProvider = CutoutObstructionsProvider(component.getEnvironmentInfo())
            // Order matters: config with true leads, config with false sits after the platform and
            // manufacturer sources, and the device model table is last.
            val chainObstructionsProvider = ChainObstructionsProvider(
                listOf(
                    ConfigObstructionsProvider(config, true),
                    cutoutObstructionsProvider,
                    NotchDetector(component.getEnvironmentInfo()),
                    ConfigObstructionsProvider(config, false),
                    DeviceObstructionsProvider(component.getEnvironmentInfo()),
                )
            )
            DisplayObstructionsImpl(
                activity,
                activity.lifecycleScope,
                component.getDefaultDispatcher(),
                cutoutObstructionsProvider,
                chainObstructionsProvider,
                config,
            )
        }
    }
}
