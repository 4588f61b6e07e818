/*
 * Each group constant carries two strings, key and keyStart, set at declaration; @Keep preserves
 * the names through code shrinking.
 */
package com.a11.compliance.core.data.internal.sharedpreferences

import androidx.annotation.Keep

@Keep
enum class SharedPreferenceGroup(val key: String, val keyStart: String) {
    O7COMPLIANCE("O7Compliance-GROUP_KEY", "O7Compliance"),
    IAB_TCF("IABTCF-GROUP_KEY", "IABTCF_"),
    IAB_US_PRIVACY_STRING("IABUSPrivacyString-GROUP_KEY", "IABUSPrivacy_String")
}
