/*
 * Gathers the report listeners, at present a single BugsnagErrorReporting instance, initialises
 * each one with the context through its Loader interface, and returns them as a list.
 */
package app.plugins

import android.content.Context
import callback.Loader
import errorreporting.BugsnagErrorReporting
import dagger.internal.Factory
import java.util.Arrays
import java.util.ServiceConfigurationError
import reporting.ReportListener

class ContextServiceLoader(
        @JvmField val contextProvider: Factory<*>
) : Factory<List<ReportListener>> {

    override fun get(): List<ReportListener> {
        val context = contextProvider.get() as Context

        // Failures while creating the implementations surface as ServiceConfigurationError
        val iterator = try {
            Arrays.asList<ReportListener>(BugsnagErrorReporting()).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }

        val loader = ArrayList<Loader<Context>>()
        while (iterator.hasNext()) {
            val implementation = iterator.next() as Loader<Context>
            // load runs before the listener joins the list, so callers receive only initialised
            // listeners; if no implementation is listed, the result is empty.
            implementation.load(context)
            loader.add(implementation)
        }

        // Every element came from the ReportListener iterator, so the list's contents match this
        // type.
        return loader as List<ReportListener>
    }
}
