/*
 * Converts SubjectPreference to and from a JSON object with keys "v", "t" and "r". Version and
 * timestamp are required, so a missing key or an explicit null for either throws. Only "r" is
 * tracked in the mask. When "r" is absent, a reflectively resolved constructor supplies the
 * default for result; otherwise the public constructor is used.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SubjectPreferenceJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubjectPreference>() {
  private val options: JsonReader.Options = JsonReader.Options.of("v", "t", "r")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "timestamp")

  private val resultAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "result")

  @Volatile
  private var cachedConstructor: Constructor<SubjectPreference>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SubjectPreference").append(')')
    }

  override fun fromJson(reader: JsonReader): SubjectPreference {
    var version: String? = null
    // Timestamp stays a nullable boxed Long so its absence can be detected; the missingProperty
    // checks below turn null into an error before any constructor runs.
    var timestamp: Long? = null
    var result: Map<String, Any>? = null
    // Bit 2 cleared marks that "r" was read from the JSON
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "v", reader)
        1 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "t", reader)
        2 -> {
          result = resultAdapter.fromJson(reader)
          // Bit 2 matches result's position as the third constructor parameter; version and
          // timestamp clear no bit.
          mask = mask and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"v":"1","t":5,"r":null} leaves mask at ~0x4 and calls the constructor with a
    // null result, while {"v":"1","t":5} leaves mask at -1 and falls through.
    if (mask == 0x4.inv()) {
      return SubjectPreference(
        version = version ?: throw Util.missingProperty("version", "v", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "t", reader),
        result = result,
      )
    }
    val localConstructor: Constructor<SubjectPreference> = this.cachedConstructor ?:
        SubjectPreference::class.java.getDeclaredConstructor(String::class.java,
            Long::class.javaPrimitiveType, Map::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.cachedConstructor = it
        }
    // Required values are checked again here because this path is reached whenever "r" is missing,
    // whatever the other keys; bit 2 is still set, so result gets its default.
    return localConstructor.newInstance(version ?: throw Util.missingProperty("version", "v", reader),
        timestamp ?: throw Util.missingProperty("timestamp", "t", reader), result, mask, null)
  }

  override fun toJson(writer: JsonWriter, value_: SubjectPreference?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("v")
    stringAdapter.toJson(writer, value_.version)
    writer.name("t")
    longAdapter.toJson(writer, value_.timestamp)
    writer.name("r")
    resultAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
