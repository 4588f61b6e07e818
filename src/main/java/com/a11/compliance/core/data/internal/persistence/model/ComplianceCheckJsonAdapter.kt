/*
 * Converts ComplianceCheck to and from JSON under the keys id, pM, eL, p, vTPVs and sGFs, and
 * hands each field to an adapter taken from Moshi at construction. fromJson gathers values into
 * locals and records in a bit mask which defaulted keys appeared. It then builds the object either
 * directly or through the Kotlin default-argument constructor, which it finds by reflection and
 * caches. toJson writes all six keys in a fixed order.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ComplianceCheckJsonAdapter(
moshi: Moshi
): JsonAdapter<ComplianceCheck>() {

/**
 * The key order must match the when branches in fromJson, because selectName returns the index of
 * the matched key, or -1 for any other key.
 */
private val options = JsonReader.Options.of("id", "pM", "eL",
"p", "vTPVs", "sGFs")

private val checkIdAdapter: JsonAdapter<ComplianceChecks> =
moshi.adapter(ComplianceChecks::class.java, emptySet(),
"id")

private val protectedModeAdapter: JsonAdapter<Boolean> =
moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
"protectedMode")

private val evaluatorListAdapter:
JsonAdapter<List<EvaluatorInfo>> =
moshi.adapter(Types.newParameterizedType(List::class.java,
EvaluatorInfo::class.java), emptySet(), "evaluatorList")

private val parametersAdapter: JsonAdapter<Map<String, String>> =
moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
String::class.java), emptySet(), "parameters")

private val vendorThirdPartyVendorsAdapter:
JsonAdapter<Map<String, List<String>>> =
moshi.adapter(Types.newParameterizedType(Map::class.java,
String::class.java, Types.newParameterizedType(List::class.java,
String::class.java)), emptySet(), "vendorThirdPartyVendors")

private val sanGateFlagsAdapter:
JsonAdapter<List<ThirdPartyVendor>> =
moshi.adapter(Types.newParameterizedType(List::class.java,
ThirdPartyVendor::class.java), emptySet(), "sanGateFlags")

// Cached constructor that applies the default values for missing properties
@Volatile
private var constructorRef: Constructor<ComplianceCheck>? = null

override fun toString(): String {
return buildString(37) {
append("GeneratedJsonAdapter(").append("ComplianceCheck").append(')')
}
}

override fun fromJson(reader: JsonReader): ComplianceCheck? {
reader.beginObject()

var checkId: ComplianceChecks? = null
// This starts at false so that the non-null assertion holds in both build paths even when pM is
// absent.
var protectedMode: Boolean? = false
var evaluatorList: List<EvaluatorInfo>? = null
var parameters: Map<String, String>? = null
var vendorThirdPartyVendors: Map<String, List<String>>? = null
var sanGateFlags: List<ThirdPartyVendor>? = null
// Every bit starts set, and each optional key that is read clears its own bit (pM 2, eL 4, p 8,
// vTPVs 16, sGFs 32). The required id has no bit.
var mask0 = -1

while (reader.hasNext()) {
when (reader.selectName(options)) {
-1 -> {
// Unknown keys are skipped together with their values, so extra fields in stored JSON do not fail
// parsing.
reader.skipName()
reader.skipValue()
}
0 -> {
// An explicit JSON null for id fails here, while a missing id fails later with missingProperty.
checkId = checkIdAdapter.fromJson(reader)
?: throw Util.unexpectedNull("id", "id", reader)
}
1 -> {
protectedMode = protectedModeAdapter.fromJson(reader)
?: throw Util.unexpectedNull("protectedMode", "pM", reader)
mask0 = mask0 and 2.inv()
}
2 -> {
evaluatorList = evaluatorListAdapter.fromJson(reader)
?: throw Util.unexpectedNull("evaluatorList", "eL", reader)
mask0 = mask0 and 4.inv()
}
3 -> {
parameters = parametersAdapter.fromJson(reader)
?: throw Util.unexpectedNull("parameters", "p", reader)
mask0 = mask0 and 8.inv()
}
4 -> {
// Unlike the keys above, vTPVs and sGFs accept an explicit null, which is kept and still clears
// the bit.
vendorThirdPartyVendors = vendorThirdPartyVendorsAdapter.fromJson(reader)
mask0 = mask0 and 16.inv()
}
5 -> {
sanGateFlags = sanGateFlagsAdapter.fromJson(reader)
mask0 = mask0 and 32.inv()
}
}
}

reader.endObject()

// -1 with bits 2 through 32 cleared is -63, which means all five defaulted keys were present. For
// example, JSON with only id and pM gives -1 and not 2 = -3, which takes the else branch.
return if (mask0 == -63) {
ComplianceCheck(
id = checkId ?: throw Util.missingProperty("id", "id", reader),
protectedMode = protectedMode!!,
evaluatorList = evaluatorList!!,
parameters = parameters!!,
vendorThirdPartyVendors = vendorThirdPartyVendors,
sanGateFlags = sanGateFlags
)
} else {
// This looks up the synthetic constructor that takes the declared parameters plus an Int mask and
// a DefaultConstructorMarker. A concurrent first call may repeat the lookup but stores an
// equivalent constructor.
val ctor = this.constructorRef ?: ComplianceCheck::class.java.getDeclaredConstructor(
ComplianceChecks::class.java,
Boolean::class.javaPrimitiveType,
List::class.java,
Map::class.java,
Map::class.java,
List::class.java,
Int::class.javaPrimitiveType,
Util.DEFAULT_CONSTRUCTOR_MARKER
).also { this.constructorRef = it }

// Absent fields are passed as null, and the bits still set in mask0 make the constructor
// substitute the defaults declared in ComplianceCheck. The trailing null fills the marker slot.
@Suppress("UNCHECKED_CAST")
val args = arrayOf(
checkId ?: throw Util.missingProperty("id", "id", reader),
protectedMode!!,
evaluatorList,
parameters,
vendorThirdPartyVendors,
sanGateFlags,
mask0,
null
)

ctor.newInstance(*args)
}
}

override fun toJson(writer: JsonWriter, value: ComplianceCheck?) {
// A null value throws instead of being written; callers who need null output must wrap this
// adapter with nullSafe().
val value_ = value ?: throw kotlin.NullPointerException(
"value_ was null! Wrap in .nullSafe() to write nullable values."
)

writer.beginObject()

// Nullable values are passed to their adapters rather than skipped here.
writer.name("id")
checkIdAdapter.toJson(writer, value_.id)

writer.name("pM")
protectedModeAdapter.toJson(writer, value_.protectedMode)

writer.name("eL")
evaluatorListAdapter.toJson(writer, value_.evaluatorList)

writer.name("p")
parametersAdapter.toJson(writer, value_.parameters)

writer.name("vTPVs")
vendorThirdPartyVendorsAdapter.toJson(writer, value_.vendorThirdPartyVendors)

writer.name("sGFs")
sanGateFlagsAdapter.toJson(writer, value_.sanGateFlags)

writer.endObject()
}
}
