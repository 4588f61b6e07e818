/*
 * The two layout unit kinds, stored under LayoutSetting's uT key.
 */
package com.ixtenix.felis.core.config.domain

import androidx.annotation.Keep

@Keep
public enum class LayoutUnitType {
    VIDEO,
    ICONS
}
