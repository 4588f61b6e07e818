/*
 * Reports the device's screen cutout as a single rectangle by querying vendor-specific system
 * hooks through reflection, picking the hook from the manufacturer string in EnvironmentInfo.
 * fetchObstructions sends each call to one private per-vendor method. Each method first checks
 * that the device reports a notch, then gets a notch width and height in pixels and passes both to
 * calculateNotchRect. That top-level function centres the notch on the edge named by the
 * DisplayEdge and builds an ObstructionArea from it. Callers receive either null or a one-element
 * list, never an empty list.
 */
package app.notch

import android.app.Activity
import android.os.Build
import app.config3.ObstructionArea
import app.device.EnvironmentInfo
import app.orientation.DisplayEdge
import kotlin.math.roundToInt
import app.lazy.LogUtils
import app.obstructions.ObstructionsMarkers
import app.obstructions.ObstructionsProvider
import app.util.getDisplay2
import app.util.getDisplaySize

/**
 * Keeps no state besides environmentInfo, so every call repeats the detection from the start.
 */
class NotchDetector(
    val environmentInfo: EnvironmentInfo
) : ObstructionsProvider {
    
    /**
     * Written as a getter, so the logger is looked up on every access instead of being stored.
     */
    private val logger get() = LogUtils.logger()
    
    override suspend fun fetchObstructions(activity: Activity, edge: DisplayEdge): List<ObstructionArea>? {
        // The manufacturer must match exactly, including case, and two strings share the last
        // vendor branch. A null from any branch, or from the else case, makes the whole method
        // return null.
        val area = when (environmentInfo.getDeviceInfo().manufacturer) {
            "Xiaomi" -> xiaomiArea(activity, edge)
            "smartisan" -> smartisanArea(activity, edge)
            "OPPO" -> oppoArea(activity, edge)
            "vivo" -> vivoArea(activity, edge)
            "HONOR", "HUAWEI" -> huaweiArea(activity, edge)
            else -> null
        } ?: return null
        // Logged only after an area has been found.
        logger.info(ObstructionsMarkers.marker, "Notch detected: {}", area)
        return listOf(area)
    }
    
    private fun xiaomiArea(activity: Activity, edge: DisplayEdge): ObstructionArea? {
        if (
            runCatching {
                // Reads the notch flag through the hidden system-properties class. A missing class
                // or method, or a result that is not an Int, makes runCatching give null and the
                // method return null, exactly as a flag other than 1 would.
                val systemProperties = Class.forName(SYSTEM_PROPERTIES)
                val method = systemProperties
                    .getDeclaredMethod("getInt", String::class.java, Int::class.java)
                method.isAccessible = true
                (method.invoke(null, "ro.miui.notch", 0) as Int) == 1
            }.getOrNull() != true) return null
        
        // Sizes come from system dimension resources when both identifiers resolve, since
        // getIdentifier returns 0 when a resource is absent. Otherwise they come from a table
        // keyed by Build.MODEL, where unknown models get 0 by 0, which calculateNotchRect turns
        // into null.
        return runCatching {
            val notchHeight: Int
            val notchWidth: Int
            val heightIdentifier = activity.resources.getIdentifier("notch_height", "dimen", "android")
            val widthIdentifier = activity.resources.getIdentifier("notch_width", "dimen", "android")
            if (heightIdentifier > 0 && widthIdentifier > 0) {
                notchHeight = activity.resources.getDimensionPixelSize(heightIdentifier)
                notchWidth = activity.resources.getDimensionPixelSize(widthIdentifier)
            } else {
                // Known sizes for models that expose no notch dimensions
                notchHeight = when (Build.MODEL) {
                    "MI 8 Explorer Edition" -> {
                        notchWidth = 560
                        89
                    }
                    "Mi 8" -> {
                        notchWidth = 560
                        89
                    }
                    "POCO F1" -> {
                        notchWidth = 588
                        86
                    }
                    "Redmi 6 Pro" -> {
                        notchWidth = 352
                        89
                    }
                    "MI 8 SE" -> {
                        notchWidth = 540
                        85
                    }
                    "MI 8 UD" -> {
                        notchWidth = 560
                        89
                    }
                    "MI8Lite" -> {
                        notchWidth = 296
                        82
                    }
                    else -> {
                        notchWidth = 0
                        0
                    }
                }
            }
            calculateNotchRect(activity, edge, notchHeight, notchWidth)
        }.getOrNull()
    }
    
    /**
     * The feature check passes 1 to the vendor method, and only an explicit true goes on. The
     * fixed size of 104 by 82 pixels is used as is, with no density scaling.
     */
    private fun smartisanArea(activity: Activity, edge: DisplayEdge): ObstructionArea? {
        val isSmt = runCatching {
            val bicinessClz = activity.applicationContext.classLoader.loadClass(DISPLAY_UTILS_SMT)
            val isFeatureSupport = bicinessClz.getMethod("isFeatureSupport", Int::class.java)
            isFeatureSupport.invoke(bicinessClz, 1) as Boolean
        }.getOrNull()
        
        if (isSmt != true) return null
        
        val notchWidth = 104
        val notchHeight = 82
        
        return calculateNotchRect(activity, edge, notchHeight, notchWidth)
    }
    
    private fun oppoArea(activity: Activity, edge: DisplayEdge): ObstructionArea? {
        val hasNotchInOppo =
            activity.applicationContext.packageManager.hasSystemFeature(FEATURE_SUPPORT_OPPO)
        if (!hasNotchInOppo) return null

        return runCatching {
            val cls = Class.forName(SYSTEM_PROPERTIES)
            val method = cls.getMethod("get", String::class.java)
            val os = cls.newInstance()
            val rs = (method.invoke(os, FEATURE_OPPO) as String)
            
            // The property holds the notch corners as left, top, right and bottom coordinates
            val point = IntArray(4)
            // Splits on both colons and commas and drops trailing empty pieces; the loop below
            // skips empty pieces elsewhere, so indexFlag counts numbers only. More than four
            // numbers, or a piece that is not a number, throws inside runCatching and yields null.
            // For "10,0:90,40" the points are 10, 0, 90, 40, which gives width 80 and height 40.
            val split = rs.split(":|,".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var indexFlag = 0
            for (s in split) {
                if (!s.equals("", ignoreCase = true)) {
                    point[indexFlag] = s.toInt()
                    indexFlag++
                }
            }
            calculateNotchRect(
                activity = activity,
                edge = edge,
                notchHeight = point[3] - point[1],
                notchWidth = point[2] - point[0]
            )
        }.getOrNull()
    }
    
    /**
     * A true result from either of the two feature flags counts as a notch.
     */
    private fun vivoArea(activity: Activity, edge: DisplayEdge): ObstructionArea? {
        val hasNotchInVivo = runCatching {
            val ftFeature = activity.applicationContext.classLoader.loadClass(FT_FEATURE)
            val isFeatureSupport = ftFeature.getMethod("isFeatureSupport", Int::class.java)
            isFeatureSupport.invoke(ftFeature, FT_FEATURE_ROUNDED_CORNER) as Boolean
            || isFeatureSupport.invoke(ftFeature, FT_FEATURE_NOTCH) as Boolean
        }.getOrNull()
        
        if (hasNotchInVivo != true) return null
        
        // Fixed dp sizes are scaled by density: at density 3.0 the notch is 81 px high and 300 px
        // wide.
        val notchHeight = (27f * activity.resources.displayMetrics.density).roundToInt()
        val notchWidth = (100f * activity.resources.displayMetrics.density).roundToInt()
        
        return calculateNotchRect(activity, edge, notchHeight, notchWidth)
    }
    
    private fun huaweiArea(activity: Activity, edge: DisplayEdge): ObstructionArea? {
        // Unlike the other checks, a failure here is logged before it becomes null.
        val hasNotchInHuawei = runCatching {
            val classLoader = activity.classLoader
            val hwNotchSizeUtil = classLoader.loadClass(HW_NOTCH_SIZE_UTIL)
            hwNotchSizeUtil.getMethod("hasNotchInScreen").invoke(hwNotchSizeUtil) as Boolean
        }.also { result ->
            result.exceptionOrNull()?.let {
                logger.error(ObstructionsMarkers.marker, "Failed to check for a notch", it)
            }
        }.getOrNull()
        if (hasNotchInHuawei != true) return null
        
        return runCatching {
            val classLoader = activity.classLoader
            val hwNotchSizeUtil = classLoader.loadClass(HW_NOTCH_SIZE_UTIL)
            val getNotchSize = hwNotchSizeUtil.getMethod("getNotchSize")
            val rect = getNotchSize.invoke(hwNotchSizeUtil) as IntArray
            // The returned array holds the width at index 0 and the height at index 1. An array
            // shorter than two throws and yields null.
            calculateNotchRect(activity, edge, notchHeight = rect[1], notchWidth = rect[0])
        }.getOrNull()
    }


}

private const val SYSTEM_PROPERTIES = "android.os.SystemProperties"
private const val HW_NOTCH_SIZE_UTIL = "com.huawei.android.util.HwNotchSizeUtil"
const val DISPLAY_UTILS_SMT = "smartisanos.api.DisplayUtilsSmt"
const val FEATURE_SUPPORT_OPPO = "com.oppo.feature.screen.heteromorphism"
const val FEATURE_OPPO = "ro.oppo.screen.heteromorphism"
const val FT_FEATURE = "android.util.FtFeature"
private const val FT_FEATURE_ROUNDED_CORNER = 0x00000008
const val FT_FEATURE_NOTCH = 0x00000020

/**
 * Builds the rectangle from the display size and the notch size alone, with no vendor data.
 */
private fun calculateNotchRect(
    activity: Activity,
    edge: DisplayEdge,
    notchHeight: Int,
    notchWidth: Int
): ObstructionArea? {
    // A zero in either size means no notch; the model table's fallback supplies 0 for both.
    if (notchHeight == 0 || notchWidth == 0) return null
    val displaySize = activity.getDisplay2().getDisplaySize()
    val displayWidth = displaySize.width
    val displayHeight = displaySize.height
    return when (edge) {
        // Example: a display 1080 wide with a 560 by 89 notch gives left 260, top 0, right 820,
        // bottom 89. Integer division drops half a pixel when the width difference is odd.
        DisplayEdge.PORTRAIT -> ObstructionArea(
            false,
            (displayWidth - notchWidth) / 2, 0,
            (displayWidth + notchWidth) / 2, notchHeight
        )
        // The notch height runs along x and its width along y, so the two sizes swap roles; this
        // case places the notch against the right edge, from displayWidth - notchHeight to
        // displayWidth.
        DisplayEdge.LANDSCAPE_LEFT -> ObstructionArea(
            false,
            displayWidth - notchHeight, (displayHeight - notchWidth) / 2,
            displayWidth, (displayHeight + notchWidth) / 2
        )
        // Same horizontal centring as portrait, placed against the bottom edge instead.
        DisplayEdge.REVERSE_PORTRAIT -> ObstructionArea(
            false,
            (displayWidth - notchWidth) / 2, displayHeight - notchHeight,
            (displayWidth + notchWidth) / 2, displayHeight
        )
        // Mirrors LANDSCAPE_LEFT against the left edge, with x from 0 to notchHeight.
        DisplayEdge.LANDSCAPE_RIGHT -> ObstructionArea(
            false,
            0, (displayHeight - notchWidth) / 2,
            notchHeight, (displayHeight + notchWidth) / 2
        )
    }
}
