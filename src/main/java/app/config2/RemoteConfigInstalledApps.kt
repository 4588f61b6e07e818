/*
 * Holds the installed-apps provider, dispatcher and logger that the getApps extension uses to
 * build its list.
 */
package app.config2

import app.lazy.LogUtils
import com.ixtenix.felis.core.info.InstalledAppsProvider
import kotlinx.coroutines.CoroutineDispatcher

class RemoteConfigInstalledApps(
    internal val installedAppsProvider: InstalledAppsProvider,
    internal val dispatcher: CoroutineDispatcher,
) {

    internal val logger = LogUtils.getLogger()
}
