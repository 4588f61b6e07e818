/*
 * Converts PerformanceReport to and from JSON objects keyed by the short names "a", "iFl", "oV",
 * "bN", "bT" and "dM". Each value is handed to Moshi's Float, Boolean or String adapter. fromJson
 * gathers fields into nullable locals in any key order and builds the report only after the object
 * closes. toJson writes all six keys in a fixed order.
 */
package com.ixtenix.felis.core.performance

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PerformanceReportJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PerformanceReport>() {
  /**
   * The position of each name here is the branch number in fromJson; for example "oV" is index 2,
   * which maps to osVersion, so reordering this list remaps fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("a", "iFl", "oV", "bN", "bT",
      "dM")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "loadTimeMs")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isFirstLaunch")

  /**
   * One String adapter serves all four string fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "osVersion")

  public override fun fromJson(reader: JsonReader): PerformanceReport {
    var loadTimeMs: Float? = null
    var isFirstLaunch: Boolean? = null
    var osVersion: String? = null
    var buildNumber: String? = null
    var buildType: String? = null
    var deviceModel: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for names not in options; a repeated key overwrites the earlier
      // value.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws here instead of leaving the field unset.
          loadTimeMs = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("loadTimeMs", "a",
              reader)
        }
        1 -> {
          isFirstLaunch = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFirstLaunch",
              "iFl", reader)
        }
        2 -> {
          osVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osVersion", "oV",
              reader)
        }
        3 -> {
          buildNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buildNumber",
              "bN", reader)
        }
        4 -> {
          buildType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("buildType",
              "bT", reader)
        }
        5 -> {
          deviceModel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceModel",
              "dM", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any of the six keys that is absent throws missingProperty, and this happens only after the
    // whole object has been read.
    return PerformanceReport(
        loadTimeMs = loadTimeMs ?: throw Util.missingProperty("loadTimeMs", "a", reader),
        isFirstLaunch = isFirstLaunch ?: throw Util.missingProperty("isFirstLaunch", "iFl", reader),
        osVersion = osVersion ?: throw Util.missingProperty("osVersion", "oV", reader),
        buildNumber = buildNumber ?: throw Util.missingProperty("buildNumber", "bN", reader),
        buildType = buildType ?: throw Util.missingProperty("buildType", "bT", reader),
        deviceModel = deviceModel ?: throw Util.missingProperty("deviceModel", "dM", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: PerformanceReport?) {
    if (value == null) {
      // Null values are rejected; callers needing null output must use the nullSafe wrapper.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("a")
    floatAdapter.toJson(writer, value.loadTimeMs)
    writer.name("iFl")
    booleanAdapter.toJson(writer, value.isFirstLaunch)
    writer.name("oV")
    stringAdapter.toJson(writer, value.osVersion)
    writer.name("bN")
    stringAdapter.toJson(writer, value.buildNumber)
    writer.name("bT")
    stringAdapter.toJson(writer, value.buildType)
    writer.name("dM")
    stringAdapter.toJson(writer, value.deviceModel)
    writer.endObject()
  }

  /**
   * A capacity of 39 is the exact length: "GeneratedJsonAdapter(" is 21 characters,
   * "PerformanceReport" is 17 and ")" is 1.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PerformanceReport").append(')') }
}
