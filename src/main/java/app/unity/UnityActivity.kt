package app.unity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.ixtenix.coloring.R
import com.ixtenix.engine.EngineBinding
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity

open class UnityActivity : UnityPlayerActivity(), EngineBinding {

    val enabled = true

    /**
     * EngineBinding start pauses the Unity player, and stop resumes it.
     */
    override fun start() {
        mUnityPlayer.pause()
    }

    override fun stop() {
        mUnityPlayer.resume();
    }

    /**
     * Pauses the engine's player; the activity itself stays as it is.
     */
    open fun pauseEngine() {
        mUnityPlayer.pause()
    }

    open fun resumeEngine() {
        mUnityPlayer.resume()
    }

    /**
     * Holds the engine paused while the activity is paused; the resumeEngine of the next resume
     * releases it.
     */
    fun pauseGame() {
        pauseEngine()
    }

    final override fun sendEngineMessage(target: String, method: String, message: String) {
        UnityPlayer.UnitySendMessage(target, method, message);
    }

    override fun showSettingsActivity() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // The main layout is added into the content frame after super.onCreate has set up its own
        // views.
        val root = findViewById<View>(android.R.id.content) as FrameLayout
        layoutInflater.inflate(R.layout.main, root)
    }

    /**
     * false means quitting never goes through a custom ad here.
     */
    final override fun quitWithCustomAd(): Boolean {
        return false
    }
}
