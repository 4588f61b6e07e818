/*
 * Converts PreferenceCollectionCompletedEventData to and from a JSON object keyed aR, cMV, sPC, sP
 * and cC. Reading matches each key against a prebuilt options table, passes the value to a
 * per-type delegate adapter and records in a bitmask which properties were seen. If all five were
 * seen, the constructor is called directly. Otherwise a cached reflective call to Kotlin's
 * synthetic defaults constructor lets the absent ones take their declared defaults. Writing emits
 * the keys through the same delegates.
 */
package com.a11.compliance.core.analytics

import com.a11.compliance.core.data.internal.persistence.model.ComplianceCheck
import com.a11.compliance.core.data.internal.persistence.model.Regulations
import com.a11.compliance.core.data.internal.persistence.model.SubjectPreference
import com.a11.compliance.core.data.internal.persistence.model.SubjectPreferenceCollector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PreferenceCollectionCompletedEventDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PreferenceCollectionCompletedEventData>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches 0 to 4
   * depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("aR", "cMV", "sPC", "sP", "cC")

  private val nullableRegulationsAdapter: JsonAdapter<Regulations?> =
      moshi.adapter(Regulations::class.java, emptySet(), "activeRegulation")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "complianceModuleVersion")

  private val nullableListOfSubjectPreferenceCollectorAdapter:
      JsonAdapter<List<SubjectPreferenceCollector>?> =
          moshi.adapter(Types.newParameterizedType(List::class.java,
          SubjectPreferenceCollector::class.java), emptySet(), "subjectPreferenceCollectors")

  private val nullableMapOfStringSubjectPreferenceAdapter:
      JsonAdapter<Map<String, SubjectPreference>?> =
          moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
          SubjectPreference::class.java), emptySet(), "subjectPreferences")

  private val nullableListOfComplianceCheckAdapter: JsonAdapter<List<ComplianceCheck>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ComplianceCheck::class.java),
          emptySet(), "complianceChecks")

  /**
   * Holds the defaults constructor after the first lookup, and volatile lets other threads see the
   * stored reference. Two threads arriving together may each look it up before either stores it.
   */
  @Volatile
  private var constructorRef:
      Constructor<PreferenceCollectionCompletedEventData>? = null

  override fun fromJson(reader: JsonReader): PreferenceCollectionCompletedEventData {
    // Locals start null, and absence is tracked by mask0 rather than by null checks, because
    // several properties may be legitimately null.
    var activeRegulation: Regulations? = null
    var complianceModuleVersion: String? = null
    var subjectPreferenceCollectors: List<SubjectPreferenceCollector>? = null
    var subjectPreferences: Map<String, SubjectPreference>? = null
    var complianceChecks: List<ComplianceCheck>? = null
    // Starts with all bits set; reading property i clears bit i, so any bit still set marks a
    // property absent from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          activeRegulation = nullableRegulationsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // cMV is non-null, so an explicit JSON null fails here rather than falling back to
          // "4.0.0".
          complianceModuleVersion = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("complianceModuleVersion", "cMV", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          subjectPreferenceCollectors = nullableListOfSubjectPreferenceCollectorAdapter.fromJson(
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          subjectPreferences = nullableMapOfStringSubjectPreferenceAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          complianceChecks = nullableListOfComplianceCheckAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with bits 0 to 4 cleared, meaning all five keys were read.
    return if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      PreferenceCollectionCompletedEventData(
          activeRegulation = activeRegulation,
          complianceModuleVersion = complianceModuleVersion as String,
          subjectPreferenceCollectors = subjectPreferenceCollectors,
          subjectPreferences = subjectPreferences,
          complianceChecks = complianceChecks)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PreferenceCollectionCompletedEventData> =
          this.constructorRef ?: PreferenceCollectionCompletedEventData::class.java.getDeclaredConstructor(Regulations::class.java,
          String::class.java, List::class.java, Map::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: JSON holding only aR and cMV leaves mask0 at 0xfffffffc, so bits 2 to 4 tell the
      // synthetic constructor to use the defaults for sPC, sP and cC; the trailing null fills the
      // marker parameter.
      localConstructor.newInstance(
          activeRegulation,
          complianceModuleVersion,
          subjectPreferenceCollectors,
          subjectPreferences,
          complianceChecks,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PreferenceCollectionCompletedEventData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All five keys are written every time, in declaration order, including properties that are
    // null.
    writer.beginObject()
    writer.name("aR")
    nullableRegulationsAdapter.toJson(writer, value_.activeRegulation)
    writer.name("cMV")
    stringAdapter.toJson(writer, value_.complianceModuleVersion)
    writer.name("sPC")
    nullableListOfSubjectPreferenceCollectorAdapter.toJson(writer,
        value_.subjectPreferenceCollectors)
    writer.name("sP")
    nullableMapOfStringSubjectPreferenceAdapter.toJson(writer, value_.subjectPreferences)
    writer.name("cC")
    nullableListOfComplianceCheckAdapter.toJson(writer, value_.complianceChecks)
    writer.endObject()
  }

  /**
   * Capacity 60 only presizes the builder for this fixed description.
   */
  public override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("PreferenceCollectionCompletedEventData").append(')') }
}
