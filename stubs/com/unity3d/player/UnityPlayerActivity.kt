// Stand-in for the game engine's player activity (com.unity3d.player.UnityPlayerActivity), which is
// not served. The program treats it as a FragmentActivity; it hosts a UnityPlayer view and passes
// the lifecycle and focus on to it, as the engine's activity does.
package com.unity3d.player

import activity.host.FragmentActivityHost
import android.os.Bundle

open class UnityPlayerActivity : FragmentActivityHost() {

    protected lateinit var mUnityPlayer: UnityPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUnityPlayer = UnityPlayer(this)
        setContentView(mUnityPlayer)
        mUnityPlayer.requestFocus()
    }

    override fun onPause() {
        super.onPause()
        mUnityPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        mUnityPlayer.resume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mUnityPlayer.windowFocusChanged(hasFocus)
    }

    override fun onDestroy() {
        mUnityPlayer.destroy()
        super.onDestroy()
    }
}
