/*
 * Converts SpecificSharedPreference to and from a JSON object through Moshi's streaming reader and
 * writer. Reading matches each name against a fixed options table, routes every value through one
 * shared String adapter, and builds the object only after the closing brace; writing emits the
 * three fields in a fixed order. Null objects, null values and absent fields all throw.
 */
package com.a11.compliance.core.data.internal.sharedpreferences

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class SpecificSharedPreferenceJsonAdapter(moshi: Moshi) : JsonAdapter<SpecificSharedPreference>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "group", "valueClass")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "key")

  override fun fromJson(reader: JsonReader): SpecificSharedPreference {
    var key: String? = null
    var group: String? = null
    var valueClass: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the options index (0 key, 1 group, 2 valueClass) or -1; a repeated name
      // simply overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw unexpectedNull("key",
            "key", reader)
        1 -> group = stringAdapter.fromJson(reader) ?: throw unexpectedNull("group", "group",
            reader)
        2 -> valueClass = stringAdapter.fromJson(reader) ?: throw unexpectedNull("valueClass",
            "valueClass", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Explicit nulls already threw while reading, so a null here means the name never appeared;
    // for example {"key":"a","group":"b"} fails on valueClass.
    return SpecificSharedPreference(
        key = key ?: throw missingProperty("key", "key", reader),
        group = group ?: throw missingProperty("group", "group", reader),
        valueClass = valueClass ?: throw missingProperty("valueClass", "valueClass", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SpecificSharedPreference?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value.key)
    writer.name("group")
    stringAdapter.toJson(writer, value.group)
    writer.name("valueClass")
    stringAdapter.toJson(writer, value.valueClass)
    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("SpecificSharedPreference").append(')') }
}
