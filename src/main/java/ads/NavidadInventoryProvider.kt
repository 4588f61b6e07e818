/*
 * Looks up an AdShowController through ServiceLoader and accepts only an implementation whose
 * canonical class name matches one of two fixed names. Anything else, or any failure thrown during
 * the lookup, gives null. Holder keeps one shared instance.
 */
package ads

import dagger.internal.Factory
import app.ads.AdShowController
import java.util.ServiceLoader

class NavidadInventoryProvider : Factory<AdShowController?> {

    override fun get(): AdShowController? {
        // Picks the release or debug implementation, whichever is on the classpath
        val adShowController = runCatching {
            val iterator =
                ServiceLoader.load(AdShowController::class.java, AdShowController::class.java.classLoader).iterator()
            // The sequence is lazy, so scanning stops at the first matching controller.
            iterator.asSequence().firstOrNull { controller ->
                controller::class.java.canonicalName == "com.ixtenix.inventory.navidad.O7AdsNavidadDebug" || controller::class.java.canonicalName == "com.ixtenix.inventory.navidad.O7AdsNavidad"
            }
        }
        return adShowController.getOrNull()
    }

    object Holder {

        @JvmField
        val instance = NavidadInventoryProvider()
    }
}
