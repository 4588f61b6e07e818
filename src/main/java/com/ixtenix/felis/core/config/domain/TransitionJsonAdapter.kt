/*
 * Maps Transition to and from a JSON object with the required string fields from and to. fromJson
 * matches names through a two-entry options table, so keys may arrive in any order and unknown
 * ones are skipped; both fields share one String adapter. A JSON null fails at once with
 * unexpectedNull. An absent key is only found after endObject, where missingProperty is thrown for
 * the first missing field, with from checked before to.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [Transition]
 *
 * @param moshi [Moshi] instance to use for [JsonAdapter] retrieval of field types
 */
class TransitionJsonAdapter(moshi: Moshi) : JsonAdapter<Transition>() {
   private val options: JsonReader.Options = JsonReader.Options.of("from", "to")

   private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
       "from")

   override fun fromJson(reader: JsonReader): Transition {
     var from: String? = null
     var to: String? = null
     reader.beginObject()
     while (reader.hasNext()) {
       // Index 0 is from and 1 is to, the same order as the options table; a repeated key keeps
       // its last value.
       when (reader.selectName(options)) {
         0 -> from = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from", "from",
             reader)
         1 -> to = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader)
         -1 -> {
           // Unknown name, skip it.
           reader.skipName()
           reader.skipValue()
         }
       }
     }
     reader.endObject()
     return Transition(
         from = from ?: throw Util.missingProperty("from", "from", reader),
         to = to ?: throw Util.missingProperty("to", "to", reader)
     )
   }

   override fun toJson(writer: JsonWriter, value_: Transition?) {
     if (value_ == null) {
       throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
     }
     writer.beginObject()
     writer.name("from")
     stringAdapter.toJson(writer, value_.from)
     writer.name("to")
     stringAdapter.toJson(writer, value_.to)
     writer.endObject()
   }

   override fun toString(): String = "GeneratedJsonAdapter(Transition)"
 }
