/*
 * Converts ConnectivityTestAnalyticsEvent.Data to and from JSON, using one shared String adapter
 * and a Long adapter. fromJson collects keys in any order. It rejects explicit nulls as they
 * arrive and rejects absent keys when it builds the result, so all three properties must be
 * present and non-null.
 */
package com.ixtenix.felis.core.config.testing

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

@Suppress("unused", "DEPRECATION")
public class ConnectivityTestAnalyticsEvent_DataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConnectivityTestAnalyticsEvent.Data>() {
  /**
   * This list's order differs from the constructor's. selectName returns 0 for "u", 1 for "r" and
   * 2 for "rT", and the branches below follow this list, not the field order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("u", "r", "rT")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "url")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "requestTime")

  public override fun fromJson(reader: JsonReader): ConnectivityTestAnalyticsEvent.Data {
    var url: String? = null
    var response: String? = null
    var requestTime: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> url = stringAdapter.fromJson(reader) ?: throw unexpectedNull("url", "u", reader)


        1 -> response = stringAdapter.fromJson(reader) ?: throw unexpectedNull("response", "r",
            reader)


        2 -> requestTime = longAdapter.fromJson(reader) ?: throw unexpectedNull("requestTime",
            "rT", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"u":"x","r":"OK"} reads without error but throws missingProperty for
    // requestTime ("rT") here.
    return ConnectivityTestAnalyticsEvent.Data(
        url = url ?: throw missingProperty("url", "u", reader),
        response = response ?: throw missingProperty("response", "r", reader),
        requestTime = requestTime ?: throw missingProperty("requestTime", "rT", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ConnectivityTestAnalyticsEvent.Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written as u, r, rT, the same order as the option list.
    writer.beginObject()
    writer.name("u")
    stringAdapter.toJson(writer, value_.url)
    writer.name("r")
    stringAdapter.toJson(writer, value_.response)
    writer.name("rT")
    longAdapter.toJson(writer, value_.requestTime)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(${"ConnectivityTestAnalyticsEvent.Data"})"
}
