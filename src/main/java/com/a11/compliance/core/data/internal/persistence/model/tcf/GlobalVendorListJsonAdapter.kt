/*
 * Converts between JSON and GlobalVendorList with Moshi's streaming reader and writer. fromJson
 * walks the object's keys, hands each one to the delegate adapter for its type, and records in a
 * bit mask which of the eleven properties appeared. If all eleven appeared, the data class
 * constructor is called directly. Otherwise the mask goes to the Kotlin defaults constructor,
 * which is found by reflection once and then cached, so absent keys take their declared defaults.
 * toJson writes every property back under its fixed key.
 */
package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GlobalVendorListJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GlobalVendorList>() {
  /**
   * Each name's position here is the index selectName returns, so this order must match the
   * branches 0 to 10 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gvlSpecificationVersion",
      "vendorListVersion", "tcfPolicyVersion", "lastUpdated", "purposes", "specialPurposes",
      "features", "specialFeatures", "stacks", "dataCategories", "vendors")

  /**
   * Shared by gvlSpecificationVersion and tcfPolicyVersion; a JSON null for either is rejected in
   * fromJson.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "gvlSpecificationVersion")

  /**
   * Uses the boxed Int type so that a JSON null reads as null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "vendorListVersion")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "lastUpdated")

  /**
   * Also serves specialPurposes, just as featuresAdapter serves specialFeatures, because each pair
   * has the same map type.
   */
  private val purposesAdapter: JsonAdapter<Map<String, Purpose>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Purpose::class.java), emptySet(), "purposes")

  private val featuresAdapter: JsonAdapter<Map<String, Feature>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Feature::class.java), emptySet(), "features")

  private val stacksAdapter: JsonAdapter<Map<String, Stack>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Stack::class.java), emptySet(), "stacks")

  private val dataCategoriesAdapter: JsonAdapter<Map<String, DataCategory>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      DataCategory::class.java), emptySet(), "dataCategories")

  private val vendorsAdapter: JsonAdapter<Map<String, Vendor>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Vendor::class.java), emptySet(), "vendors")

  /**
   * Volatile so a constructor found on one thread is visible to the others; racing first calls may
   * each look it up, and either result works.
   */
  @Volatile
  private var cachedConstructor: Constructor<GlobalVendorList>? = null

  public override fun fromJson(reader: JsonReader): GlobalVendorList {
    // Holds one bit per property in options order, from bit 0 for gvlSpecificationVersion to bit
    // 10 (0x400) for vendors. Starting at -1 sets every bit, which means "use the default", and
    // reading a key clears that key's bit.
    var mask0 = -1
    // Starts at 0 rather than null because the defaults constructor takes a primitive int here. If
    // the key is absent, its bit stays set and the declared default -1 is used instead of this
    // value.
    var gvlSpecificationVersion: Int? = 0
    var vendorListVersion: Int? = null
    var tcfPolicyVersion: Int? = 0
    var lastUpdated: String? = null
    var purposes: Map<String, Purpose>? = null
    var specialPurposes: Map<String, Purpose>? = null
    var features: Map<String, Feature>? = null
    var specialFeatures: Map<String, Feature>? = null
    var stacks: Map<String, Stack>? = null
    var dataCategories: Map<String, DataCategory>? = null
    var vendors: Map<String, Vendor>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key runs its branch again, so the last value wins.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws an error that names the property, so if the key is
          // present it must hold a number.
          gvlSpecificationVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "gvlSpecificationVersion", "gvlSpecificationVersion", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          // Unlike every other key, an explicit null is accepted here and still clears the bit,
          // which gives the same null that an absent key would.
          vendorListVersion = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          tcfPolicyVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "tcfPolicyVersion", "tcfPolicyVersion", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          lastUpdated = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastUpdated",
              "lastUpdated", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          purposes = purposesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purposes",
              "purposes", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          specialPurposes = purposesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "specialPurposes", "specialPurposes", reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          features = featuresAdapter.fromJson(reader) ?: throw Util.unexpectedNull("features",
              "features", reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          specialFeatures = featuresAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "specialFeatures", "specialFeatures", reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          stacks = stacksAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stacks", "stacks",
              reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          dataCategories = dataCategoriesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "dataCategories", "dataCategories", reader)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          vendors = vendorsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vendors",
              "vendors", reader)
          mask0 = mask0 and 0x00000400.inv()
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          // The value is skipped as well as the name, so the reader lands on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all eleven bits leaves 0xFFFFF800. For example, JSON holding only vendors gives -1
    // and not 0x400 = 0xFFFFFBFF, so the else branch takes the other ten values from their
    // defaults.
    if (mask0 == 0xfffff800.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly.
      return GlobalVendorList(
          gvlSpecificationVersion = gvlSpecificationVersion!!,
          vendorListVersion = vendorListVersion,
          tcfPolicyVersion = tcfPolicyVersion!!,
          lastUpdated = lastUpdated!!,
          purposes = purposes!!,
          specialPurposes = specialPurposes!!,
          features = features!!,
          specialFeatures = specialFeatures!!,
          stacks = stacks!!,
          dataCategories = dataCategories!!,
          vendors = vendors!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GlobalVendorList> = this.cachedConstructor ?:
          GlobalVendorList::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          Int::class.javaObjectType,
          Int::class.javaPrimitiveType,
          String::class.java,
          Map::class.java,
          Map::class.java,
          Map::class.java,
          Map::class.java,
          Map::class.java,
          Map::class.java,
          Map::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.cachedConstructor = it }
      // Arguments follow the parameter types above: the eleven values, then mask0, whose set bits
      // make the constructor use the default, then null for the marker.
      return localConstructor.newInstance(
          gvlSpecificationVersion,
          vendorListVersion,
          tcfPolicyVersion,
          lastUpdated,
          purposes,
          specialPurposes,
          features,
          specialFeatures,
          stacks,
          dataCategories,
          vendors,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: GlobalVendorList?) {
    if (value_ == null) {
      // Refuses null; wrapping the adapter with nullSafe writes a JSON null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all eleven keys in options order, so defaults such as -1 or empty maps are written as
    // values. A null vendorListVersion goes through the nullable adapter.
    writer.beginObject()
    writer.name("gvlSpecificationVersion")
    intAdapter.toJson(writer, value_.gvlSpecificationVersion)
    writer.name("vendorListVersion")
    nullableIntAdapter.toJson(writer, value_.vendorListVersion)
    writer.name("tcfPolicyVersion")
    intAdapter.toJson(writer, value_.tcfPolicyVersion)
    writer.name("lastUpdated")
    stringAdapter.toJson(writer, value_.lastUpdated)
    writer.name("purposes")
    purposesAdapter.toJson(writer, value_.purposes)
    writer.name("specialPurposes")
    purposesAdapter.toJson(writer, value_.specialPurposes)
    writer.name("features")
    featuresAdapter.toJson(writer, value_.features)
    writer.name("specialFeatures")
    featuresAdapter.toJson(writer, value_.specialFeatures)
    writer.name("stacks")
    stacksAdapter.toJson(writer, value_.stacks)
    writer.name("dataCategories")
    dataCategoriesAdapter.toJson(writer, value_.dataCategories)
    writer.name("vendors")
    vendorsAdapter.toJson(writer, value_.vendors)
    writer.endObject()
  }

  /**
   * Capacity 38 is exactly the length of the result: 21 characters for the prefix, 16 for the
   * class name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("GlobalVendorList").append(')') }
}
