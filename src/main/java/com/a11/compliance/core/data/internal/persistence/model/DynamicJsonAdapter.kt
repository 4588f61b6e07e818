/*
 * Moshi adapter object that turns any JSON object into a plain Map of nested maps, lists, strings,
 * numbers and booleans, and writes such maps back. readValue walks the tree recursively by peeking
 * each token. fromJson wraps it so that any failure, including a top-level value that is not an
 * object, yields null instead of an exception.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import app.compliance.core.AppLogger
import java.io.IOException

object DynamicJsonAdapter {
  private fun readValue(reader: JsonReader): Any? =
    when (reader.peek()) {
      JsonReader.Token.BEGIN_ARRAY ->
        mutableListOf<Any?>().apply {
          reader.beginArray()
          // Null elements are dropped, so [1, null, 2] reads as [1, 2].
          while (reader.hasNext()) readValue(reader)?.let {
            add(
              it
            )
          }
          reader.endArray()
        }
      JsonReader.Token.BEGIN_OBJECT ->
        mutableMapOf<String, Any?>().apply {
          reader.beginObject()
          while (reader.hasNext()) {
            val name = reader.nextName()
            val value = readValue(reader)
            // put returns the earlier value, so a repeated key raises an error only when its first
            // value was non-null.
            val replaced = put(name, value)
            if (replaced != null) {
              throw JsonDataException(
                "Map key '$name' has multiple values at path ${reader.path}: " +
                  "$replaced and $value"
              )
            }
          }
          reader.endObject()
        }
      JsonReader.Token.STRING -> reader.nextString()
      JsonReader.Token.NUMBER ->
        try {
          reader.nextInt()
        } catch (_: JsonDataException) {
          try {
            reader.nextLong()
          } catch (_: JsonDataException) {
            try {
              reader.nextDouble()
            } catch (_: JsonDataException) {
              null
            }
          }
        }
      JsonReader.Token.BOOLEAN -> reader.nextBoolean()
      JsonReader.Token.NULL -> reader.nextNull<Unit>()
      else -> throw IllegalStateException("Expected a value but was ${reader.peek()} at path ${reader.path}")
    }

  @FromJson
  fun fromJson(reader: JsonReader): Map<String, Any?>? {
    return try {
      @Suppress("UNCHECKED_CAST")
      readValue(reader) as MutableMap<String, Any?>?
    } catch (e: Exception) {
      if (e is IOException) {
        if (AppLogger.enabled) {
          AppLogger.fileLogger.log("ioException")
        }
      } else if (e is JsonDataException) {
        if (AppLogger.enabled) {
          AppLogger.fileLogger.log("JsonDataException")
        }
      } else if (e is IllegalStateException) {
        if (AppLogger.enabled) {
          AppLogger.fileLogger.log("IllegalStateException")
        }
      }
      null
    }
  }

  @ToJson fun toJson(writer: JsonWriter, map: Map<String, Any?>?){ writer.jsonValue(map) }
}
