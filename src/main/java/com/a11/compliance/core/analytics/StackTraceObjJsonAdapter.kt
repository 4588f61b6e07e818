/*
 * Reads and writes StackTraceObj as the single-key object {"sT": string}. Unknown keys are
 * skipped, and the trace must be both present and non-null.
 */
package com.a11.compliance.core.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StackTraceObjJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StackTraceObj>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sT")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "trace")

  override fun fromJson(reader: JsonReader): StackTraceObj {
    var trace: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for sT fails immediately instead of being treated as absent.
        0 -> trace = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trace", "sT",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // trace has no default, so a missing sT fails only after the whole object has been consumed.
    return StackTraceObj(
        trace = trace ?: throw Util.missingProperty("trace", "sT", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: StackTraceObj?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sT")
    stringAdapter.toJson(writer, value_.trace)
    writer.endObject()
  }

  /**
   * Capacity 35 presizes the builder for this fixed text.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("StackTraceObj").append(')') }
}
