package splash

import android.content.Context
import callback.Loader
import java.util.ServiceLoader

/**
 * Runs the splash's preloads. The Google consent module and the push-template module are optional
 * parts of an app: each registers its implementation as a service and is loaded with the
 * application context. With none registered, a preload does nothing.
 */
class SplashHelper {

    interface GoogleConsentPreloader : Loader<Context>

    interface PushTemplatesRegistrar : Loader<Context>

    fun preloadGoogleConsent(context: Context) = loadServices<GoogleConsentPreloader>(context)

    fun preloadAndRegisterPushTemplates(context: Context) = loadServices<PushTemplatesRegistrar>(context)

    private inline fun <reified T : Loader<Context>> loadServices(context: Context) {
        ServiceLoader.load(T::class.java, T::class.java.classLoader).forEach { it.load(context) }
    }
}
