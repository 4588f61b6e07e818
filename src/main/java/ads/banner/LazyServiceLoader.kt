/*
 * Produces a value lazily from its type code: 1 gives Unit and 0 throws. Any other code finds
 * Authentication implementations through ServiceLoader and loads each with the app context. It
 * then returns the single implementation, or null if there is none.
 */
package ads.banner

import android.content.Context
import callback.Loader
import app.component2.AppComponent
import app.component2.AppComponentImpl
import messages.Messages
import com.ixtenix.felis.ads.banner.AdjustableBanner
import com.ixtenix.felis.authentication.Authentication
import java.util.ServiceConfigurationError

// --- Kotlin ---

public class LazyServiceLoader (public val type: Int) : Function0<Any?> {
    public override fun invoke(): Any? {
        when (type) {
            0 -> throw IllegalArgumentException("case 0 is an ad SDK's no-op banner load callback, not in the tree")
            1 -> return Unit
            else -> {
                val context = (AppComponent.getInstance() as AppComponentImpl).context
                val iterator: Iterator<Authentication> = try {
                    // Searches with Authentication's own class loader, and any failure here is
                    // rethrown as ServiceConfigurationError.
                    java.util.ServiceLoader.load(Authentication::class.java, Authentication::class.java.classLoader).iterator()
                } catch (e: Throwable) {
                    throw ServiceConfigurationError(e.message, e)
                }
                val list = ArrayList<Loader<Context>>()
                while (iterator.hasNext()) {
                    // Every implementation found must also be a Loader<Context>, or this cast
                    // fails.
                    val loader = iterator.next() as Loader<Context>
                    // load runs before the count check, so with two implementations both are
                    // loaded before the exception is thrown.
                    loader.load(context)
                    list.add(loader)
                }
                if (list.size > 1) {
                    throw IllegalStateException(
                        Messages.formatClassMessage(
                            Authentication::class.java,
                            StringBuilder("Multiple implementations available when expecting only one for: '"),
                            '\''
                        )
                    )
                }
                // An empty list returns null here.
                return list.firstOrNull() as Authentication?
            }
        }
    }
}
