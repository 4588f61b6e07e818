package com.ixtenix.felis.core.session

import app.component2.AppComponent

object SessionTracker {

    @JvmField
    var enabled: Boolean = false

    // Starts the session; without a scene it falls back to gameplay, a third-party scene resumes its pending scene
    internal fun startTracking() {
        val session = AppComponent.getInstance().getSession()
        session.start()
        val scene = session.scene
        if (scene == null) {
            session.scene = Session.Scene.Gameplay
        } else if (scene.isThirdParty) {
            // Restores the scene that was current before the third-party one, which also closes
            // the third-party timing.
            session.resumeSceneTiming()
        }
    }

    internal fun stopTracking() {
        AppComponent.getInstance().getSession().end()
    }
}
