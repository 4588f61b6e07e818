package com.ixtenix.felis.core.session

import provider.SessionProvider

object SessionTracker {

    @JvmField
    var enabled: Boolean = false

    // Starts the session; without a scene it falls back to gameplay, a third-party scene resumes its pending scene
    private fun startTracking() {
        val session = SessionProvider.getSession()
        session.start()
        val scene = session.getScene()
        if (scene == null) {
            session.setScene(Session.Scene.Gameplay)
        } else if (scene.isThirdParty) {
            // Restores the scene that was current before the third-party one, which also closes
            // the third-party timing.
            session.resumeSceneTiming()
        }
    }

    private fun stopTracking() {
        SessionProvider.getSession().end()
    }
}
