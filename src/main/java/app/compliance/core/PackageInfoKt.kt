/*
 * Uses the PackageInfoFlags overload on API 33 and above, widening flags to long, and the
 * deprecated int overload on older releases.
 */
package app.compliance.core

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
    if (Build.VERSION.SDK_INT >= 33) getPackageInfo(
        packageName,
        PackageManager.PackageInfoFlags.of(flags.toLong())
    ) else @Suppress("DEPRECATION") getPackageInfo(packageName, flags)
