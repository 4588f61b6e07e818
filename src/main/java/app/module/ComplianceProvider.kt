/*
 * Resolves the Compliance implementation through ServiceLoader, loading each one it finds with the
 * injected Context first. More than one registration is an error. With none, a ComplianceImpl
 * built from the same Context is returned, so the result is never null.
 */
package app.module

import android.content.Context
import compliance.impl.ComplianceImpl
import callback.Loader
import com.ixtenix.compliance.api.Compliance
import java.util.ServiceLoader
import dagger.internal.Factory
import dagger.internal.InstanceFactory

internal class ComplianceProvider(private val contextFactory: InstanceFactory<Context>) : Factory<Compliance> {
    override fun get(): Compliance {
        val context = contextFactory.get()
        val iterator = ServiceLoader.load(Compliance::class.java, Compliance::class.java.classLoader).iterator()
        val list = ArrayList<Loader<Context>>()
        while (iterator.hasNext()) {
            val loader = iterator.next() as Loader<Context>
            loader.load(context)
            list.add(loader)
        }
        if (list.size > 1) {
            throw IllegalStateException(
                "Multiple implementations available when expecting only one for: '${Compliance::class.java.name}'"
            )
        }
        // An empty list yields null here, which selects the ComplianceImpl fallback.
        val compliance = list.firstOrNull() as Compliance?
        return compliance ?: ComplianceImpl(context)
    }
}
