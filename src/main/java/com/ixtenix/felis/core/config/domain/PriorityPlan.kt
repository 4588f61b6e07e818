/*
 * Five plan constants, kept by @Keep so code shrinking preserves their names.
 */
package com.ixtenix.felis.core.config.domain

import androidx.annotation.Keep

@Keep
enum class PriorityPlan {
    MINI_GAME,
    CP,
    NATIVE_AD,
    APP,
    AD,
}
