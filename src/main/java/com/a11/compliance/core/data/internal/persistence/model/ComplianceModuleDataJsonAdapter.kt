/*
 * Reads and writes ComplianceModuleData as a JSON object keyed cMC, gvl and nonIab, passing each
 * value to the Moshi adapter for its type. fromJson records in a bit mask which keys appeared.
 * When all three appear it calls the primary constructor. Otherwise it calls the Kotlin defaults
 * constructor through reflection, cached in constructorRef, so absent properties take their
 * declared defaults. Unknown keys are skipped.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.a11.compliance.core.data.internal.persistence.model.tcf.GlobalVendorList
import com.a11.compliance.core.data.internal.persistence.model.tcf.NonIabVendor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

internal class ComplianceModuleDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<ComplianceModuleData>() {
  /**
   * The order of names here fixes the selectName results 0, 1 and 2 that fromJson switches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cMC", "gvl", "nonIab")

  private val configAdapter: JsonAdapter<ComplianceModuleConfig> =
    moshi.adapter(ComplianceModuleConfig::class.java, emptySet(), "config")

  private val globalVendorListAdapter: JsonAdapter<GlobalVendorList> =
    moshi.adapter(GlobalVendorList::class.java, emptySet(), "globalVendorList")

  private val nonIabVendorListAdapter: JsonAdapter<List<NonIabVendor>> =
    moshi.adapter(
      Types.newParameterizedType(List::class.java, NonIabVendor::class.java),
      emptySet(),
      "nonIabVendorList",
    )

  /**
   * Looked up on first need; a race between threads at worst repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ComplianceModuleData>? = null

  override fun fromJson(reader: JsonReader): ComplianceModuleData {
    var config: ComplianceModuleConfig? = null
    var globalVendorList: GlobalVendorList? = null
    var nonIabVendorList: List<NonIabVendor>? = null
    // Each cleared bit marks a property that was read; the others take their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for cMC fails here instead of falling back to the default, unlike a
          // missing key.
          config = configAdapter.fromJson(reader) ?: throw Util.unexpectedNull("config", "cMC", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          globalVendorList =
            globalVendorListAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("globalVendorList", "gvl", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // Null is accepted and the bit is still cleared, so an explicit null counts as supplied.
          nonIabVendorList = nonIabVendorListAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three bits cleared gives 0xfffffff8; the casts below hold because bits 0 and 1 are
    // cleared only after a non-null read.
    if (mask0 == 0xfffffff8.toInt()) {
      return ComplianceModuleData(
        config as ComplianceModuleConfig,
        globalVendorList as GlobalVendorList,
        nonIabVendorList,
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor =
        constructorRef
          ?: ComplianceModuleData::class
            .java
            .getDeclaredConstructor(
              ComplianceModuleConfig::class.java,
              GlobalVendorList::class.java,
              List::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            .also { constructorRef = it }
      // Example: input with only gvl leaves mask 0xfffffffd, so bits 0 and 2 make the constructor
      // use ComplianceModuleConfig() and null for the missing fields; the trailing null fills the
      // marker parameter.
      return localConstructor.newInstance(config, globalVendorList, nonIabVendorList, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ComplianceModuleData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cMC")
    configAdapter.toJson(writer, value_.config)
    writer.name("gvl")
    globalVendorListAdapter.toJson(writer, value_.globalVendorList)
    writer.name("nonIab")
    nonIabVendorListAdapter.toJson(writer, value_.nonIabVendorList)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ComplianceModuleData)"
}
