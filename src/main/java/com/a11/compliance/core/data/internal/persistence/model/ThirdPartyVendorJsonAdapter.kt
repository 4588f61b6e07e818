/*
 * Converts ThirdPartyVendor to and from a JSON object with keys "id" and "sGId". Both properties
 * are required and neither has a default, so reading needs no mask and no reflective constructor.
 * Unknown keys are skipped, an explicit null throws as soon as it is read, and a missing key
 * throws after the object closes.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ThirdPartyVendorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ThirdPartyVendor>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "sGId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ThirdPartyVendor").append(')')
    }

  override fun fromJson(reader: JsonReader): ThirdPartyVendor {
    var id: String? = null
    var sanGateId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key keeps the last value read.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> sanGateId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sanGateId", "sGId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ThirdPartyVendor(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      sanGateId = sanGateId ?: throw Util.missingProperty("sanGateId", "sGId", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: ThirdPartyVendor?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes both keys with the same names, and in the same order, that options matches.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("sGId")
    stringAdapter.toJson(writer, value_.sanGateId)
    writer.endObject()
  }
}
