package splash

import android.os.Build
import android.window.SplashScreen
import android.window.SplashScreenView
import androidx.annotation.RequiresApi

/**
 * Ends the system splash screen at once: its view is removed without an exit animation, so the
 * activity's own animation shows straight away.
 */
@RequiresApi(Build.VERSION_CODES.S)
class SplashExitAnimationListener : SplashScreen.OnExitAnimationListener {
    override fun onSplashScreenExit(view: SplashScreenView) {
        view.remove()
    }
}
