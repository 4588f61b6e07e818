/*
 * Declares suspend lookups for installed apps, a package's build name and its signature, which may
 * be null.
 */
package com.ixtenix.felis.core.info

import android.content.pm.ApplicationInfo

interface InstalledAppsProvider {
    
    suspend fun getInstalledApps(systemApps: Boolean = false, disabledApps: Boolean = true): List<ApplicationInfo>
    
    suspend fun getBuildName(packageName: String): String
    suspend fun getPackageSignature(packageName: String): String?
    
}
