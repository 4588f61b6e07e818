/*
 * Zero-argument callback bound to a MainActivity. For case 0 it runs the pause sequence and
 * returns Unit, and for any other id it builds and returns a MainActivityComponent from the
 * activity.
 */
package app.callbacks2

import android.view.WindowManager
import app.di3.MainActivityComponent
import app.factory.AdEvents
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.core.session.SessionTracker
import felis.component.ServiceLocator

class MainActivityPauseAction (
    @JvmField val activity: MainActivity,
    @JvmField val caseId: Int,
) : () -> Any?  {

    override fun invoke(): Any? {
        when (caseId) {
            0 -> {
                // Clears both lock-screen flags together, so the paused activity no longer shows
                // over or dismisses the keyguard.
                activity.window.clearFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                )
                activity.pauseGame()
                // Tracking is switched off before the session is ended, and only then is
                // APP_PAUSED recorded as the app state.
                SessionTracker.enabled = false
                ServiceLocator.session.end()
                activity.appStateMetadataTracker.setCurrentState(AdEvents.AdEventType.APP_PAUSED)
                return Unit
            }
            else -> return MainActivityComponent(
                activity.applicationContext,
                activity,
                activity,
                activity
            )
        }
    }
}
