/*
 * Registers a lifecycle observer on the lifecycle reached through the service locator, and tells
 * the platform BackupManager that data changed each time that lifecycle reaches the started state.
 */
package backup

import android.app.backup.BackupManager
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.component2.AppComponentImpl
import app.platform.ContextProvider
import felis.component.ServiceLocator

/**
 * Synchronizes app data changes with BackupManager.
 */
class BackupSyncService : ContextProvider {

    /**
     * Assigned in load before the observer is registered, so onStart always finds it set.
     */
    private lateinit var context: Context

    private val lifecycleObserver = BackupLifecycleObserver()

    override fun load(arg: Context) {
        this.context = arg

        // Assumes the locator holds an AppComponentImpl; any other component fails with
        // ClassCastException.
        val componentImpl = ServiceLocator.component as AppComponentImpl
        val appInfoProvider = componentImpl.appInfoProvider
        val lifecycle = appInfoProvider.get().lifecycle
        lifecycle.addObserver(lifecycleObserver)
    }

    private inner class BackupLifecycleObserver : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) = Unit
        override fun onStart(owner: LifecycleOwner) {
            BackupManager(context).dataChanged()
        }

        override fun onResume(owner: LifecycleOwner) = Unit
        override fun onStop(owner: LifecycleOwner) = Unit
        override fun onPause(owner: LifecycleOwner) = Unit
        override fun onDestroy(owner: LifecycleOwner) = Unit
    }
}
