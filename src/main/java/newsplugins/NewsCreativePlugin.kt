package newsplugins

import android.content.Context

/**
 * An optional module, found through ServiceLoader, that is told when a news creative is shown.
 * At most one may be present.
 */
interface NewsCreativePlugin {
    fun load(context: Context)
    fun onCreativeShown()
}
