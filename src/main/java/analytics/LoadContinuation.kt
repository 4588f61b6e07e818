package analytics

import com.ixtenix.felis.core.config.Config

/**
 * Returns whatever getAnalytics yields for this config.
 */
internal suspend fun Config.load() = getAnalytics()
