package splash

import android.content.Intent

/**
 * The launcher activity: the splash, followed by the game host. MainActivity is named by its class
 * name, and gets the splash's launch extras (a tapped notification's).
 */
class SplashActivity : BaseSplashActivity() {
    override fun createNextIntent(): Intent = Intent().setClassName(this, "com.ixtenix.felis.MainActivity").putExtras(intent)
}
