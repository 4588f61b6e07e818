/*
 * Holds the application context, falling back to the given context when applicationContext is
 * null.
 */
package app.core

import android.content.Context
import config.ComplianceConfig

internal class AppContextConfig internal constructor(
    context: Context,
    config: ComplianceConfig
) :
    SettingsBase(config) {

    val appContext: Context = context.applicationContext ?: context
}
