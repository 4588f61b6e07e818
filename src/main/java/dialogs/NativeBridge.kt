package dialogs

import app.engine.EngineMessenger

/**
 * Ties native features to the engine they report to.
 */
object NativeBridge {

    /**
     * Receives user support changes; [owner] is the engine messenger the changes are sent to.
     */
    interface UserSupportListener {
        val owner: EngineMessenger?
    }
}
