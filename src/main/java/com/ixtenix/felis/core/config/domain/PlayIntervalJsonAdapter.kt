/*
 * Converts PlayInterval to and from a JSON object with startTimestamp and endTimestamp keys.
 * fromJson reads the keys in any order and skips unknown ones, and toJson writes both keys with
 * the start first.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

public class PlayIntervalJsonAdapter(moshi: Moshi) : JsonAdapter<PlayInterval>() {
  private val options: JsonReader.Options = JsonReader.Options.of("startTimestamp", "endTimestamp")

  /**
   * One primitive long adapter serves both timestamps, and the string argument names only the
   * first of them.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "startTimestamp")

  public override fun fromJson(reader: JsonReader): PlayInterval {
    var startTimestamp: Long? = null
    var endTimestamp: Long? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A later duplicate key overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          startTimestamp = longAdapter.fromJson(reader) ?: throw unexpectedNull("startTimestamp",
              "startTimestamp", reader)
        }
        1 -> {
          endTimestamp = longAdapter.fromJson(reader) ?: throw unexpectedNull("endTimestamp",
              "endTimestamp", reader)
        }
      }
    }
    reader.endObject()
    // Both fields are required, so an absent key throws missingProperty once the object has been
    // closed.
    return PlayInterval(
        startTimestamp = startTimestamp ?: throw missingProperty("startTimestamp",
            "startTimestamp", reader),
        endTimestamp = endTimestamp ?: throw missingProperty("endTimestamp", "endTimestamp", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PlayInterval?) {
    // A null PlayInterval is refused here, while wrapping the adapter with nullSafe() writes JSON
    // null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("startTimestamp")
    longAdapter.toJson(writer, value_.startTimestamp)
    writer.name("endTimestamp")
    longAdapter.toJson(writer, value_.endTimestamp)
    writer.endObject()
  }

  /**
   * Capacity 34 equals the output length: 21 + 12 + 1.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PlayInterval").append(')') }
}
