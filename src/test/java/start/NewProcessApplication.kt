package start

import android.app.Application
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import app.compliance.callbacks.ComplianceImpl
import com.a11.compliance.api.Compliance

/**
 * The tests' application (robolectric.properties): each test is a new process. The sandbox keeps
 * library statics from one test to the next, so androidx.startup's initializer registry and the
 * process lifecycle start anew here, as in a new process, before the manifest's androidx.startup
 * provider (when a test creates it) brings the process lifecycle up.
 */
open class NewProcessApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val owner = ProcessLifecycleOwner.get()
        mapOf("registry" to LifecycleRegistry(owner), "startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)
            .forEach { (name, value) -> ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value) }
        // WorkManager is initialised anew by the androidx.startup provider.
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        // The compliance SDK's core is a process-wide singleton: the listeners of an earlier test's
        // activities went with that process.
        val core = Compliance.Companion::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        if (core.isInitialized()) (core.value as ComplianceImpl).listeners.clear()
        // The video gallery's graph (a process-wide lazy, built by MainActivity's start) is built anew
        // over the new process's app graph when next used.
        val gallery = videogallery.core.FelisVideoGallery::class.java.getDeclaredField("component\$delegate").apply { isAccessible = true }.get(null)
        mapOf("initializer" to { di.VideoGalleryComponent.create() }, "_value" to Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null))
            .forEach { (name, value) -> gallery.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(gallery, value) }
    }
}
