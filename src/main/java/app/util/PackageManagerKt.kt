/*
 * Extension wrappers over PackageManager. On Android 13 (TIRAMISU) and later they call the
 * overloads that take PackageInfoFlags, ResolveInfoFlags, ComponentInfoFlags or
 * ApplicationInfoFlags; below that they call the older overloads that take int flags. Callers pass
 * plain int flags either way; the value is widened with toLong, so a flags of 0 requests the
 * default lookup on both paths. Exceptions from the platform calls, such as a missing package,
 * pass through unchanged.
 */
package app.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build

/**
 * NewApi is suppressed because the SDK_INT branch already guards the API 33 overload.
 */
@SuppressLint("NewApi")
fun PackageManager.getPackageInfoCompat(
    packageName: String,
    flags: Int = 0
): PackageInfo = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getPackageInfo(
        packageName,
        PackageManager.PackageInfoFlags.of(flags.toLong())
    )
    else -> getPackageInfo(packageName, flags)
}

@SuppressLint("NewApi")
fun PackageManager.queryIntentActivitiesCompat(
    intent: Intent,
    flags: Int = 0
): List<ResolveInfo> = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> queryIntentActivities(
        intent,
        PackageManager.ResolveInfoFlags.of(flags.toLong())
    )
    else -> @Suppress("DEPRECATION") queryIntentActivities(intent, flags)
}

fun PackageManager.getActivityInfoCompat(
    context: Context,
    activityClass: Class<*>,
    flags: Int = 0
): ActivityInfo = ComponentName(context, activityClass).let {
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getActivityInfo(
            it,
            PackageManager.ComponentInfoFlags.of(flags.toLong())
        )
        else -> getActivityInfo(it, flags)
    }
}

fun PackageManager.getApplicationInfoCompat(
    packageName: String,
    flags: Int = 0
): ApplicationInfo = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getApplicationInfo(
        packageName,
        PackageManager.ApplicationInfoFlags.of(flags.toLong())
    )
    else -> getApplicationInfo(packageName, flags)
}

fun PackageManager.getInstalledApplicationsCompat(
    flags: Int = 0
): List<ApplicationInfo> = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getInstalledApplications(
        PackageManager.ApplicationInfoFlags.of(flags.toLong())
    )
    else -> getInstalledApplications(flags)
}
