/*
 * Reads and writes settings across two SharedPreferences files, one public and one private. Each
 * key is routed by the group whose prefix it matches and by that group's visibility flag, which is
 * kept in the public file. A map from each tracked key to its group and value class lives in
 * memory and is saved as JSON in the public file whenever a key is added or removed. Construction
 * starts an async init step that registers existing public values, moves the O7COMPLIANCE group to
 * private and seeds fresh-install defaults. Most reads and saveSetting block on that step through
 * waitInitStep.
 */
package com.a11.compliance.core.data.internal.sharedpreferences

import android.content.Context
import android.content.SharedPreferences
import com.a11.compliance.core.analytics.ComplianceMode
import java.util.Random
import app.compliance.persistence.JsonParser
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import app.compliance.core.AppLogger
import com.squareup.moshi.Types
import preferences.SharedPreferenceMigrator

/**
 * The scope and dispatcher are only used to launch the init step; the other members call through
 * to the two preference files and to specificSharedPrefs.
 */
class SharedPreferencesDataProvider(
    val appContext: Context,
    val sharedPreferenceMigrator: SharedPreferenceMigrator,
    val jsonParser: JsonParser,
    scope: CoroutineScope,
    storageDispatcher: CoroutineDispatcher,
) {
    /**
     * The renamed JVM getter keeps this property's generated getter from clashing with the
     * getPublicSharedPreferences() function below.
     */
    @get:JvmName("publicSharedPreferencesLazy")
    private val publicSharedPreferences: SharedPreferences by lazy {
        val sharedPref = appContext.getSharedPreferences(getPublicSharedPreferencesName(appContext), Context.MODE_PRIVATE)
        sharedPref
    }
    internal val privateSharedPreferences: SharedPreferences by lazy {
        val sharedPref = appContext.getSharedPreferences(getPrivateSharedPreferencesName(appContext), Context.MODE_PRIVATE)
        sharedPref
    }

    /**
     * Filled by getSpecificSharedPrefs on first access and then changed only inside the
     * synchronized saveValues, which also writes it out as JSON when it changes.
     */
    internal val specificSharedPrefs: MutableMap<String, SpecificSharedPreference> by lazy {
        getSpecificSharedPrefs()
    }

    /**
     * Guards the read, increment and write in nextUniqueId so that two callers cannot get the same
     * id.
     */
    private val uniqueIdLock = Any()

    /**
     * Marked volatile so that other threads see the null written when the step finishes. The step
     * calls saveValue rather than saveSetting, because saveSetting waits on this same deferred and
     * could block on itself.
     */
    @Volatile
    private var initStep: Deferred<Unit>? = scope.async(storageDispatcher) {
        val startTime = System.currentTimeMillis()
        // No specific preferences are known yet, so register all values already stored in the public preferences
        if (specificSharedPrefs.isEmpty()) {
            // String sets are left out because saveValues has no put branch for Set; it would
            // remove such keys instead of keeping them.
            val preferences = getPublicSharedPreferences().all.filterValues { it !is Set<*> }
            // Each existing value is written back to the file its group currently uses, and keys
            // whose prefix matches a group are added to the tracking map.
            saveValues(getPublicSharedPreferences(), privateSharedPreferences, specificSharedPrefs, preferences)

            // Move the O7Compliance group to the private shared preferences
            migrateGroup(
                getPublicSharedPreferences(),
                privateSharedPreferences,
                specificSharedPrefs,
                SharedPreferenceGroup.O7COMPLIANCE,
                GroupVisibility.PRIVATE
            )

            // The TCF string is read from whichever file its group lives in after the migration
            // above.
            val visibility = getVisibilityForKey(getPublicSharedPreferences(), specificSharedPrefs, "IABTCF_TCString")
            val preference = (if (visibility == GroupVisibility.PRIVATE) {
                privateSharedPreferences
            } else {
                getPublicSharedPreferences()
            })
            if (preference.getString("IABTCF_TCString", null) != null) {
                // So gdprApplies flag is set to true once TCF String exists
                saveValue(1, "IABTCF_gdprApplies")
            }
        }
        // If the fresh-install flag is missing or false in the key's current file, three defaults
        // are written once.
        if (!(if (getVisibilityForKey(
                getPublicSharedPreferences(),
                specificSharedPrefs,
                "O7ComplianceEvent_FreshInstall"
            ) == GroupVisibility.PRIVATE) {
            privateSharedPreferences
        } else {
            getPublicSharedPreferences()
        }).getBoolean("O7ComplianceEvent_FreshInstall", false)
        ) {
            saveValue(true, "O7ComplianceEvent_FreshInstall")
            saveValue(ComplianceMode.PROTECTED.name, "O7ComplianceEvent_ComplianceMode")
            saveValue("INSTALL", "O7ComplianceEvent_PreferenceCollectionInitiator")
        }
        val executionTime = System.currentTimeMillis() - startTime
        AppLogger.log("Preloading SharedPreferencesDataProvider took $executionTime ms")
        // Once this is null, waitInitStep returns at once and no longer blocks.
        initStep = null
    }

    /**
     * Returns the value of each tracked key that exists in its file, read with the getter that
     * matches its recorded class. Keys recorded with any other class are skipped.
     */
    fun getAllPreferences(): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>()

        waitInitStep()
        specificSharedPrefs.forEach { e ->
            val pref = getPreferencesForKey(e.key)
            if (!pref.contains(e.key)) return@forEach

            when (e.value.valueClass) {
                // Each branch compares against a boxed class name, such as java.lang.Integer,
                // because saveValues records storedValue.javaClass.name from a boxed value.
                Int::class.javaObjectType.name -> {
                    result[e.key] = pref.getInt(e.key, -1)
                }

                String::class.java.name -> {
                    result[e.key] = pref.getString(e.key, null)
                }

                Float::class.javaObjectType.name -> {
                    result[e.key] = pref.getFloat(e.key, -1f)
                }

                Boolean::class.javaObjectType.name -> {
                    result[e.key] = pref.getBoolean(e.key, false)
                }

                Long::class.javaObjectType.name -> {
                    result[e.key] = pref.getLong(e.key, -1L)
                }

                else -> {}
            }
        }
        // Drops entries whose key has since disappeared, nulls and empty strings; for example, a
        // tracked String key holding "" is left out.
        return result.filter { pair ->
            getPreferencesForKey(pair.key).contains(pair.key) && pair.value.let {
                if (it is String) {
                    it.isNotEmpty()
                } else {
                    it != null
                }
            }
        }
    }

    fun getComplianceMode(): ComplianceMode {
        // If nothing is stored, the result is PROTECTED. A stored name that is not an enum
        // constant makes valueOf throw IllegalArgumentException.
        return getString("O7ComplianceEvent_ComplianceMode")?.let { ComplianceMode.valueOf(it) } ?: ComplianceMode.PROTECTED
    }

    fun getBirthYear(): Int? {
        // -3 is used as the marker for a missing value, so a stored -3 also reads as null.
        return getPreferencesForKey("O7Compliance_BirthYear").getInt("O7Compliance_BirthYear", -3).takeIf { it != -3 }
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return getPreferencesForKey(key).getBoolean(key, defaultValue)
    }

    /**
     * The first call stores a random start between 0 and 9,999,999 and returns it. Each later call
     * adds one: if 41 is stored, it returns and stores 42. A stored 0 counts as absent, so it is
     * replaced by a fresh random value.
     */
    fun nextUniqueId(key: String): Long {
        return synchronized(uniqueIdLock) {
            var id = getPreferencesForKey(key).getLong(key, 0L).takeIf { it != 0L }

            val longValue = if (id != null) {
                id + 1
            } else {
                Random().nextInt(10.0.pow(7).toInt()).toLong()
            }

            saveSetting(longValue, key)
            id = longValue

            id
        }
    }

    fun getString(key: String): String? {
        return getPreferencesForKey(key).getString(key, null)
    }

    fun getPublicSharedPreferences(): SharedPreferences {
        return publicSharedPreferences
    }

    fun isPrivacyConsentPassed(): Boolean {
        return getBoolean("O7Compliance_IsPrivacyConsentPassed", false)
    }

    /**
     * Reads the group's flag from fromPref and acts only when it differs from the target. Moving
     * to PRIVATE copies the group's tracked keys from fromPref to toPref, and any other target
     * copies them back. The new flag is then written to fromPref. A tracked entry whose group name
     * is not an enum constant makes valueOf throw.
     */
    fun migrateGroup(
        fromPref: SharedPreferences,
        toPref: SharedPreferences,
        keyMap: Map<String, SpecificSharedPreference>,
        preferenceGroup: SharedPreferenceGroup,
        targetVisibility: GroupVisibility,
    ) {
        val groupVisibility = getGroupVisibility(fromPref, preferenceGroup)
        if (groupVisibility != targetVisibility) {
            val list = keyMap.values.toList().filter { SharedPreferenceGroup.valueOf(it.group) == preferenceGroup }
            if (targetVisibility == GroupVisibility.PRIVATE) {
                sharedPreferenceMigrator.migrate(list, fromPref, toPref)
            } else {
                sharedPreferenceMigrator.migrate(list, toPref, fromPref)
            }
            fromPref.edit().putString(preferenceGroup.key, targetVisibility.name).apply()
        } else {
            AppLogger.log("migrateSharedPreferences - ${preferenceGroup.name} already ${targetVisibility.name}")
        }
    }

    fun saveValue(value: Any?, key: String) {
        saveValues(
            getPublicSharedPreferences(),
            privateSharedPreferences,
            specificSharedPrefs,
            mapOf(key to value)
        )
    }

    /**
     * Synchronized on the instance so that concurrent saves do not interleave their changes to the
     * shared key map.
     */
    @Synchronized
    fun saveValues(
        publicSharedPreferences: SharedPreferences,
        privateSharedPreferences: SharedPreferences,
        specificSharedPrefs: MutableMap<String, SpecificSharedPreference>,
        values: Map<String, Any?>,
    ) {
        val sharedPrefsEditorMainApp = publicSharedPreferences.edit()
        val sharedPrefsEditorO7compliance = privateSharedPreferences.edit()
        var preferencesShouldChange = false
        values.forEach { entry: Map.Entry<String, Any?> ->
            val preferenceGroup = SharedPreferenceGroup.values().find { group -> entry.key.startsWith(group.keyStart) }
            val sharedPrefEditor = if (preferenceGroup != null && getGroupVisibility(publicSharedPreferences, preferenceGroup) == GroupVisibility.PRIVATE) {
                sharedPrefsEditorO7compliance
            } else {
                sharedPrefsEditorMainApp
            }
            // If the key is recorded as java.lang.Long, an Int 5 becomes 5L, so the stored type
            // stays the same and getLong keeps working.
            val value = convertValue(specificSharedPrefs, entry.key, entry.value)
            val storedValue: Any? = when (value) {
                is Int -> value.also {
                    sharedPrefEditor.putInt(entry.key, it)
                }

                is String -> value.also {
                    sharedPrefEditor.putString(entry.key, it)
                }

                is Float -> value.also {
                    sharedPrefEditor.putFloat(entry.key, it)
                }

                is Double -> value.toFloat().also {
                    sharedPrefEditor.putFloat(entry.key, it)
                }

                is Boolean -> value.also {
                    sharedPrefEditor.putBoolean(entry.key, it)
                }

                is Long -> value.also {
                    sharedPrefEditor.putLong(entry.key, it)
                }

                else -> null
            }
            // Null or unsupported values, such as lists, delete the key rather than store it.
            if (storedValue == null) {
                sharedPrefEditor.remove(entry.key)
            }
            sharedPrefEditor.apply()
            // Keys outside every group are saved but never tracked in the map.
            if (preferenceGroup == null) return@forEach

            // The class is recorded only the first time a key is stored; later saves leave that
            // record unchanged.
            if (storedValue != null && !specificSharedPrefs.containsKey(entry.key)) {
                specificSharedPrefs[entry.key] = SpecificSharedPreference(
                    key = entry.key,
                    group = preferenceGroup.name,
                    valueClass = storedValue.javaClass.name
                )
                preferencesShouldChange = true
            } else if (storedValue == null && specificSharedPrefs.containsKey(entry.key)) {
                specificSharedPrefs.remove(entry.key)
                preferencesShouldChange = true
            }
        }

        if (preferencesShouldChange) {
            val jsonString = jsonParser.serializeType(
                Types.newParameterizedType(
                    MutableMap::class.java,
                    String::class.java,
                    SpecificSharedPreference::class.java
                ),
                specificSharedPrefs
            )
            // The map's JSON is always written to the file passed in as public, whatever the group
            // visibility, and only once per call.
            publicSharedPreferences.edit()
                .putString("O7Compliance_SpecificSharedPrefsMap", jsonString).apply()
        }
    }

    /**
     * Waits for the init step and then saves through the tracking map. The repeated waits are
     * cheap, because after the first one initStep is null.
     */
    fun saveSetting(value: Any?, key: String) {
        val mainAppSharedPrefs = getPublicPreferencesAfterInit()

        waitInitStep()
        val specificPrefsO7compliance = privateSharedPreferences

        waitInitStep()
        saveValues(
            mainAppSharedPrefs,
            specificPrefsO7compliance,
            specificSharedPrefs,
            mapOf(key to value)
        )
    }

    fun setPreferenceCollectionInitiator(value: String?) {
        saveSetting(value, "O7ComplianceEvent_PreferenceCollectionInitiator")
    }

    fun setWebBundleReady(value: Boolean) {
        saveSetting(value, "O7Compliance_IsWebBundleReady")
    }

    /**
     * Reads the volatile field once into a local so that a null written at the same moment cannot
     * affect the await. runBlocking blocks the calling thread, and the time spent waiting is
     * logged as a warning.
     */
    fun waitInitStep() {
        val initStepLocal = initStep
        if (initStepLocal != null) {
            val startTime = System.currentTimeMillis()
            runBlocking { initStepLocal.await() }
            val executionTime = System.currentTimeMillis() - startTime
            AppLogger.warn("SharedPreferencesDataProvider blocked thread due to initStep for $executionTime ms")
        }
    }

    fun getPublicPreferencesAfterInit(): SharedPreferences {
        waitInitStep()
        return getPublicSharedPreferences()
    }

    /**
     * Keys missing from the tracking map resolve to the public file.
     */
    fun getPreferencesForKey(key: String): SharedPreferences {
        val mainAppSharedPrefs = getPublicPreferencesAfterInit()
        waitInitStep()
        val visibility = getVisibilityForKey(mainAppSharedPrefs, specificSharedPrefs, key)
        return if (visibility == GroupVisibility.PRIVATE) {
            waitInitStep()
            privateSharedPreferences
        } else {
            getPublicPreferencesAfterInit()
        }
    }

    companion object {
        /**
         * A tracked key takes its group's flag from sharedPrefs; an untracked key is always
         * PUBLIC.
         */
        fun getVisibilityForKey(
            sharedPrefs: SharedPreferences,
            sharedPrefsMap: MutableMap<String, SpecificSharedPreference>,
            key: String,
        ): GroupVisibility {
            val preference = sharedPrefsMap[key]
            return if (preference != null) {
                val groupVisibility = when (SharedPreferenceGroup.valueOf(preference.group)) {
                    SharedPreferenceGroup.O7COMPLIANCE -> getGroupVisibility(sharedPrefs, SharedPreferenceGroup.O7COMPLIANCE)
                    SharedPreferenceGroup.IAB_TCF -> getGroupVisibility(sharedPrefs, SharedPreferenceGroup.IAB_TCF)
                    SharedPreferenceGroup.IAB_US_PRIVACY_STRING -> getGroupVisibility(sharedPrefs, SharedPreferenceGroup.IAB_US_PRIVACY_STRING)
                }
                groupVisibility
            } else {
                GroupVisibility.PUBLIC
            }
        }

        /**
         * Coerces numbers to the class already recorded for the key and returns any other value,
         * or the value of an untracked key, unchanged. Narrowing wraps on overflow: 3000000000L
         * saved to a key recorded as Integer becomes -1294967296.
         */
        fun convertValue(
            sharedPrefsMap: Map<String, SpecificSharedPreference>,
            key: String,
            value: Any?,
        ): Any? {
            val specificSharedPreference = sharedPrefsMap[key] ?: return value
            val convertedValue = if (value is Number) {
                when (specificSharedPreference.valueClass) {
                    Int::class.javaObjectType.name -> value.toInt()
                    Float::class.javaObjectType.name -> value.toFloat()
                    Long::class.javaObjectType.name -> value.toLong()
                    else -> value
                }
            } else {
                value
            }
            return convertedValue ?: value
        }

        /**
         * A missing flag counts as PUBLIC, but a stored string that is not a GroupVisibility name
         * makes valueOf throw.
         */
        fun getGroupVisibility(sharedPrefs: SharedPreferences, preferenceGroup: SharedPreferenceGroup): GroupVisibility {
            return GroupVisibility.valueOf(sharedPrefs.getString(preferenceGroup.key, "PUBLIC")!!)
        }
    }
}
