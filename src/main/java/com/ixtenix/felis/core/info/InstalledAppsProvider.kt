package com.ixtenix.felis.core.info

import android.content.pm.ApplicationInfo
import app.config2.InstalledAppsCoroutine

interface InstalledAppsProvider {
    
    suspend fun getInstalledApps(systemApps: Boolean = false, disabledApps: Boolean = true): List<ApplicationInfo>
    
    fun getPackageInfo(packageName: String, flags: InstalledAppsCoroutine): Any?
    fun getPackageSignature(packageName: String, flags: InstalledAppsCoroutine): Any?
    
}
