/*
 * Converts PurchasePayload to and from a JSON object whose keys "t" and "c" are both required and
 * non-null. fromJson reads the object once, keeping each matched value in a local and skipping
 * unknown keys, then builds the payload after endObject. toJson writes "t" then "c".
 */
package com.ixtenix.engine.billing.felis

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PurchasePayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PurchasePayload>() {
  /**
   * selectName returns the index in this list, so 0 is "t" and 1 is "c" in the when below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("t", "c")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "typeId")

  public override fun fromJson(reader: JsonReader): PurchasePayload {
    var typeId: String? = null
    var configJson: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> typeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeId", "t",
            reader)
        1 -> configJson = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "configJson", "c", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the input leaves its local null and throws here; a repeated key keeps its
    // last value.
    return PurchasePayload(
        typeId = typeId ?: throw Util.missingProperty("typeId", "t", reader),
        configJson = configJson ?: throw Util.missingProperty("configJson", "c", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PurchasePayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("t")
    stringAdapter.toJson(writer, value_.typeId)
    writer.name("c")
    stringAdapter.toJson(writer, value_.configJson)
    writer.endObject()
  }

  /**
   * 37 = 21 for the prefix + 15 for the class name + 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PurchasePayload").append(')')
  }
}
