/*
 * Base for settings holders; it keeps the config and a policy defaulting to DEFAULT.
 */
package app.core

import config.ComplianceConfig
import config.ConfigPolicy

internal abstract class SettingsBase internal constructor(
    val config: ComplianceConfig,
   val policy: ConfigPolicy = ConfigPolicy.DEFAULT
)
