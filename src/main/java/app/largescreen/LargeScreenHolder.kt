/*
 * A process-wide singleton holding the shared cache of fold-state providers.
 */
package app.largescreen

import app.util.ActivityScopedCache

object LargeScreenHolder {
    val providers = ActivityScopedCache<FoldStateProvider>()
}
