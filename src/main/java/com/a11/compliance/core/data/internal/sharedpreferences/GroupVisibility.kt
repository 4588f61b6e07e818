/*
 * Two-value visibility enum; @Keep preserves its constant names through code shrinking.
 */
package com.a11.compliance.core.data.internal.sharedpreferences

import androidx.annotation.Keep

@Keep
enum class GroupVisibility {
    PUBLIC,
    PRIVATE
}
