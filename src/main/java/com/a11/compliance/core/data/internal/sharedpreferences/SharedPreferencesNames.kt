package com.a11.compliance.core.data.internal.sharedpreferences

import android.content.Context
import android.content.SharedPreferences
import com.a11.compliance.core.analytics.ComplianceMode
import com.squareup.moshi.Types

/**
 * IAB keys must be readable by other SDKs, so the public store is the app's default preferences.
 */
internal fun getPublicSharedPreferencesName(context: Context): String = "${context.packageName}_preferences"

internal fun getPrivateSharedPreferencesName(context: Context): String = "O7Compliance"

/**
 * The key map saved under O7Compliance_SpecificSharedPrefsMap in the public store; empty when
 * nothing was saved yet.
 */
internal fun SharedPreferencesDataProvider.getSpecificSharedPrefs(): MutableMap<String, SpecificSharedPreference> {
    val json = getPublicSharedPreferences().getString("O7Compliance_SpecificSharedPrefsMap", null)
    val type = Types.newParameterizedType(Map::class.java, String::class.java, SpecificSharedPreference::class.java)
    @Suppress("UNCHECKED_CAST")
    val map = json?.let { jsonParser.parseType(type, it) as Map<String, SpecificSharedPreference>? }
    return LinkedHashMap(map ?: emptyMap())
}

// Other names callers use for the provider's members.
fun SharedPreferencesDataProvider.getString2(key: String): String? = getString(key)

fun SharedPreferencesDataProvider.getBoolean2(key: String, defaultValue: Boolean): Boolean = getBoolean(key, defaultValue)

fun SharedPreferencesDataProvider.setInitiator(value: String?) = saveSetting(value, "O7ComplianceEvent_PreferenceCollectionInitiator")

fun SharedPreferencesDataProvider.getSharedPreferences(key: String): SharedPreferences = getPreferencesForKey(key)

fun SharedPreferencesDataProvider.getPreferences(): SharedPreferences = getPublicSharedPreferences()

val SharedPreferencesDataProvider.birthYear: Int? get() = getBirthYear()

val SharedPreferencesDataProvider.complianceMode: ComplianceMode get() = getComplianceMode()
