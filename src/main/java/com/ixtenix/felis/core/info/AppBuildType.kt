/*
 * Lists four build kinds; @Keep stops code shrinking from removing or renaming them.
 */
package com.ixtenix.felis.core.info

import androidx.annotation.Keep

@Keep
enum class AppBuildType {
    UNKNOWN, DEBUG, PROD, RELEASE
}
