/*
 * Reads and writes ComplianceModuleConfig as JSON under the keys aR, cMV, sPC, sP and cC, using
 * per-field adapters taken from Moshi at construction. fromJson tracks the keys it reads in a bit
 * mask. With all five present it calls the constructor directly; otherwise it uses the reflected
 * default-argument constructor, cached in constructorRef, so that absent fields get their declared
 * defaults.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ComplianceModuleConfigJsonAdapter(
moshi: Moshi
): JsonAdapter<ComplianceModuleConfig>() {

/**
 * The when branches in fromJson rely on this index order.
 */
private val options = JsonReader.Options.of("aR", "cMV", "sPC", "sP", "cC")

private val regulationsAdapter: JsonAdapter<Regulations> =
moshi.adapter(Regulations::class.java, emptySet(),
"activeRegulation")

private val complianceModuleVersionAdapter: JsonAdapter<String> =
moshi.adapter(String::class.java, emptySet(),
"complianceModuleVersion")

private val subjectPreferenceCollectorsAdapter:
JsonAdapter<List<SubjectPreferenceCollector>> =
moshi.adapter(Types.newParameterizedType(List::class.java,
SubjectPreferenceCollector::class.java), emptySet(),
"subjectPreferenceCollectors")

private val subjectPreferencesAdapter:
JsonAdapter<Map<String, SubjectPreference>> =
moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
SubjectPreference::class.java), emptySet(), "subjectPreferences")

private val complianceChecksAdapter:
JsonAdapter<List<ComplianceCheck>> =
moshi.adapter(Types.newParameterizedType(List::class.java,
ComplianceCheck::class.java), emptySet(), "complianceChecks")

// Cached constructor that applies the default values for missing properties
@Volatile
private var constructorRef: Constructor<ComplianceModuleConfig>? = null

override fun toString(): String {
return buildString(44) {
append("GeneratedJsonAdapter(").append("ComplianceModuleConfig")
.append(')')
}
}

override fun fromJson(reader: JsonReader): ComplianceModuleConfig? {
reader.beginObject()

// Bits 1, 2, 4, 8 and 16 stand for aR, cMV, sPC, sP and cC. Each bit is cleared when its key is
// read, even if the value is null.
var mask0 = -1

var activeRegulation: Regulations? = null
var complianceModuleVersion: String? = null
var subjectPreferenceCollectors: List<SubjectPreferenceCollector>? = null
var subjectPreferences: Map<String, SubjectPreference>? = null
var complianceChecks: List<ComplianceCheck>? = null

while (reader.hasNext()) {
when (reader.selectName(options)) {
-1 -> {
reader.skipName()
reader.skipValue()
}
0 -> {
activeRegulation = regulationsAdapter.fromJson(reader)
mask0 = mask0 and 1.inv()
}
1 -> {
// cMV is the only key here whose explicit null is rejected, because the property is a non-null
// String.
complianceModuleVersion = complianceModuleVersionAdapter.fromJson(reader)
?: throw Util.unexpectedNull("complianceModuleVersion", "cMV", reader)
mask0 = mask0 and 2.inv()
}
2 -> {
subjectPreferenceCollectors = subjectPreferenceCollectorsAdapter.fromJson(reader)
mask0 = mask0 and 4.inv()
}
3 -> {
subjectPreferences = subjectPreferencesAdapter.fromJson(reader)
mask0 = mask0 and 8.inv()
}
4 -> {
complianceChecks = complianceChecksAdapter.fromJson(reader)
mask0 = mask0 and 16.inv()
}
}
}

reader.endObject()

// All five bits cleared gives -1 and not 31 = -32. For example, JSON holding only cMV yields -3
// and goes to the else branch.
return if (mask0 == -32) {
// complianceModuleVersion is non-null here, because reaching this branch means cMV was read and a
// null for it would have thrown.
ComplianceModuleConfig(
activeRegulation = activeRegulation,
complianceModuleVersion = complianceModuleVersion!!,
subjectPreferenceCollectors = subjectPreferenceCollectors,
subjectPreferences = subjectPreferences,
complianceChecks = complianceChecks
)
} else {
// The slots follow the constructor's parameter order. A null version left by an absent cMV becomes
// "4.0.0" because its mask bit is still set, and slot 6 is the marker argument.
@Suppress("UNCHECKED_CAST")
val args = arrayOfNulls<Any?>(7)
args[0] = activeRegulation
args[1] = complianceModuleVersion
args[2] = subjectPreferenceCollectors
args[3] = subjectPreferences
args[4] = complianceChecks
args[5] = mask0
args[6] = null

// This is the same cached lookup as in the ComplianceCheck adapter: the parameter types plus an
// Int mask and a DefaultConstructorMarker.
val ctor = this.constructorRef ?: ComplianceModuleConfig::class.java.getDeclaredConstructor(
Regulations::class.java,
String::class.java,
List::class.java,
Map::class.java,
List::class.java,
Int::class.javaPrimitiveType,
Util.DEFAULT_CONSTRUCTOR_MARKER
).also { this.constructorRef = it }

ctor.newInstance(*args)
}
}

override fun toJson(writer: JsonWriter, value: ComplianceModuleConfig?) {
// A null value throws; use nullSafe() to allow null values.
val value_ = value ?: throw kotlin.NullPointerException(
"value_ was null! Wrap in .nullSafe() to write nullable values."
)

writer.beginObject()

// The keys are written in the order of the options list, and nullable values are passed to their
// adapters rather than skipped.
writer.name("aR")
regulationsAdapter.toJson(writer, value_.activeRegulation)

writer.name("cMV")
complianceModuleVersionAdapter.toJson(writer, value_.complianceModuleVersion)

writer.name("sPC")
subjectPreferenceCollectorsAdapter.toJson(writer, value_.subjectPreferenceCollectors)

writer.name("sP")
subjectPreferencesAdapter.toJson(writer, value_.subjectPreferences)

writer.name("cC")
complianceChecksAdapter.toJson(writer, value_.complianceChecks)

writer.endObject()
}
}
