/*
 * Converts PreferenceCollectorPayload to and from a JSON object keyed by short names. Nine field
 * adapters are obtained from Moshi once, at construction, and reused on every call. fromJson
 * routes each recognised key to its adapter and records in a bit mask which keys it saw. It then
 * builds the payload either directly or through a reflected defaults constructor. toJson writes
 * the same nine keys in a fixed order, and the cached constructor is the only mutable state shared
 * across calls.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.a11.compliance.core.data.internal.persistence.model.tcf.GlobalVendorList
import com.a11.compliance.core.data.internal.persistence.model.tcf.NonIabVendor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PreferenceCollectorPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<PreferenceCollectorPayload>() {
    /**
     * The index order here must match the when branches in fromJson, where position 0 maps to
     * activeRegulation and position 8 to selectedPreferenceCollectorId; inserting or reordering a
     * name would route values into the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("aR",
            "cMV", "sPC", "sP", "cC", "nonIAB", "lS", "gvl", "sPCID")

    private val activeRegulationAdapter: JsonAdapter<Regulations?> = moshi.adapter(Regulations::class.java, emptySet(), "activeRegulation")

    /**
     * This adapter is typed as non-null String, unlike the others, and fromJson turns an explicit
     * JSON null for cMV into an error instead of storing it.
     */
    private val complianceModuleVersionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "complianceModuleVersion")

    private val subjectPreferenceCollectorsAdapter: JsonAdapter<List<SubjectPreferenceCollector>?> = moshi.adapter(Types.newParameterizedType(List::class.java, SubjectPreferenceCollector::class.java), emptySet(), "subjectPreferenceCollectors")

    private val subjectPreferencesAdapter: JsonAdapter<Map<String, SubjectPreference>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, SubjectPreference::class.java), emptySet(), "subjectPreferences")

    private val complianceChecksAdapter: JsonAdapter<List<ComplianceCheck>?> = moshi.adapter(Types.newParameterizedType(List::class.java, ComplianceCheck::class.java), emptySet(), "complianceChecks")

    private val nonIabVendorsAdapter: JsonAdapter<List<NonIabVendor>?> = moshi.adapter(Types.newParameterizedType(List::class.java, NonIabVendor::class.java), emptySet(), "nonIabVendors")

    /**
     * Values use Any, so they decode to Moshi's generic forms, such as maps, lists, strings,
     * booleans and doubles for numbers.
     */
    private val localStorageAdapter: JsonAdapter<Map<String, Any?>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "localStorage")

    private val globalVendorListAdapter: JsonAdapter<GlobalVendorList?> = moshi.adapter(GlobalVendorList::class.java, emptySet(), "globalVendorList")

    private val selectedPreferenceCollectorIdAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "selectedPreferenceCollectorId")

    /**
     * The defaults constructor is looked up the first time it is needed and then cached. Volatile
     * makes a stored value visible to other threads; if two threads race, each looks it up and
     * stores the same constructor, and either stored value works.
     */
    @Volatile
    private var constructorRef: Constructor<PreferenceCollectorPayload>? = null

    /**
     * Describes the adapter itself, not any payload.
     */
    override fun toString(): String {
        return buildString(48) {
            append("GeneratedJsonAdapter(").append("PreferenceCollectorPayload")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): PreferenceCollectorPayload {
        // A set bit marks a property that was not read and takes its default value.
        var mask0 = -1
        var activeRegulation: Regulations? = null
        var complianceModuleVersion: String? = null
        var subjectPreferenceCollectors: List<SubjectPreferenceCollector>? = null
        var subjectPreferences: Map<String, SubjectPreference>? = null
        var complianceChecks: List<ComplianceCheck>? = null
        var nonIabVendors: List<NonIabVendor>? = null
        var localStorage: Map<String, Any?>? = null
        var globalVendorList: GlobalVendorList? = null
        var selectedPreferenceCollectorId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {

            // selectName returns the index of the matched name in options, or -1 for a key this
            // adapter does not know.
            when (reader.selectName(options)) {
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    activeRegulation = activeRegulationAdapter.fromJson(reader)
                    // Clearing bit n marks field n as present. A repeated key overwrites the
                    // earlier value, and its bit is already clear.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    // A missing cMV leaves the variable null with bit 1 still set, whereas a
                    // present but null value throws here.
                    complianceModuleVersion = complianceModuleVersionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("complianceModuleVersion", "cMV", reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    subjectPreferenceCollectors = subjectPreferenceCollectorsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    subjectPreferences = subjectPreferencesAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    complianceChecks = complianceChecksAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    nonIabVendors = nonIabVendorsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    localStorage = localStorageAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    globalVendorList = globalVendorListAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    selectedPreferenceCollectorId = selectedPreferenceCollectorIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                else -> {}
            }
        }
        reader.endObject()
        // -512 has only the low nine bits cleared, so this branch runs only when every key was
        // seen. For example, if only sP (bit 3) is absent, mask0 is -512 | 0x8 = -504, and the
        // defaults constructor is used instead.
        if (mask0 == -512) {
            // All properties were read.
            return PreferenceCollectorPayload(
                    activeRegulation = activeRegulation,
                    complianceModuleVersion = complianceModuleVersion as String,
                    subjectPreferenceCollectors = subjectPreferenceCollectors,
                    subjectPreferences = subjectPreferences,
                    complianceChecks = complianceChecks,
                    nonIabVendors = nonIabVendors,
                    localStorage = localStorage,
                    globalVendorList = globalVendorList,
                    selectedPreferenceCollectorId = selectedPreferenceCollectorId,)
        } else {
            // Some properties were missing; the defaults constructor fills them in.
            val localConstructor: Constructor<PreferenceCollectorPayload> = this.constructorRef
                    ?: PreferenceCollectorPayload::class.java.getDeclaredConstructor(
                            Regulations::class.java, String::class.java, List::class.java, Map::class.java,
                            List::class.java, List::class.java, Map::class.java, GlobalVendorList::class.java,
                            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                            .also { this.constructorRef = it }
            // The arguments follow the getDeclaredConstructor signature: the nine fields, then
            // mask0, whose set bits make the class use its declared defaults, then null for the
            // marker parameter. The values passed for absent fields are not used.
            return localConstructor.newInstance(
                    activeRegulation,
                    complianceModuleVersion,
                    subjectPreferenceCollectors,
                    subjectPreferences,
                    complianceChecks,
                    nonIabVendors,
                    localStorage,
                    globalVendorList,
                    selectedPreferenceCollectorId,
                    mask0,
                    null,)
        }
    }

    /**
     * A null payload is rejected outright, so callers that want to write null must wrap this
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: PreferenceCollectorPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written on each call, even when the property is null, and each value is
        // delegated to that field's adapter. The keys use the same short names as options, so
        // output reads back through fromJson.
        writer.beginObject()
        writer.name("aR")
        activeRegulationAdapter.toJson(writer, value_.activeRegulation)
        writer.name("cMV")
        complianceModuleVersionAdapter.toJson(writer, value_.complianceModuleVersion)
        writer.name("sPC")
        subjectPreferenceCollectorsAdapter.toJson(writer, value_.subjectPreferenceCollectors)
        writer.name("sP")
        subjectPreferencesAdapter.toJson(writer, value_.subjectPreferences)
        writer.name("cC")
        complianceChecksAdapter.toJson(writer, value_.complianceChecks)
        writer.name("nonIAB")
        nonIabVendorsAdapter.toJson(writer, value_.nonIabVendors)
        writer.name("lS")
        localStorageAdapter.toJson(writer, value_.localStorage)
        writer.name("gvl")
        globalVendorListAdapter.toJson(writer, value_.globalVendorList)
        writer.name("sPCID")
        selectedPreferenceCollectorIdAdapter.toJson(writer, value_.selectedPreferenceCollectorId)
        writer.endObject()
    }
}
