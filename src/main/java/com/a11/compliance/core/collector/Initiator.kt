/*
 * Names what started a preference collection, each constant carrying the tag string that
 * identifies it.
 */
package com.a11.compliance.core.collector

import androidx.annotation.Keep

@Keep
enum class Initiator(val tag: String){
    PREFERENCE_SETTINGS("preference-settings"),
    INSTALL("fresh-install"),
    INCOMPLETE_COLLECTION("incomplete-collection"),
    LEGISLATION("new-legislation"),
    PREFERENCES_MIGRATION("preferences-migration")
}
