package analytics

import com.ixtenix.felis.core.config.Config

/**
 * Returns whatever resetConfig yields for this config.
 */
internal suspend fun Config.load() = resetConfig()
