package newsplugins

import android.content.Context

/**
 * Optional module found through ServiceLoader; at most one may be present. It is loaded with the
 * app context and told each time a news creative is shown.
 */
interface NewsCreativePlugin {
    fun load(context: Context)

    fun onCreativeShown()
}
