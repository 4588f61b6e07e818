package app.component2

import analytics3.Analytics
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.session.Session
import app.device.EnvironmentInfo
import files.FileRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import prefs.Preferences

/**
 * Entry points for code outside the graph. AppComponentImpl answers each from its providers, and
 * scoped bindings return the same object on every call.
 */
abstract class AppComponent {

    abstract fun analytics(): Analytics

    abstract fun config(): Config

    abstract fun applicationScope(): CoroutineScope

    abstract fun applicationDispatcher(): CoroutineDispatcher

    abstract fun environmentInfo(): EnvironmentInfo

    abstract fun preferences(): Preferences

    abstract fun defaultScope(): CoroutineScope

    abstract fun defaultDispatcher(): CoroutineDispatcher

    abstract fun fileRepository(): FileRepository

    abstract fun session(): Session

    companion object {
        /**
         * Must be assigned before first read; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: AppComponent
    }
}
