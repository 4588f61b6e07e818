/*
 * Converts between JSON objects and Rewarded using Moshi's streaming reader and writer. fromJson
 * checks each name against a one-entry options table, reads the matching value through a Long
 * adapter taken from the Moshi instance, and skips every other name. toJson writes the single
 * field back. The field is required, so an absent name and a JSON null both fail with a
 * JsonDataException.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [Rewarded]
 *
 * @param moshi [Moshi] instance to use for [JsonAdapter] retrieval of field types
 */
class RewardedJsonAdapter(moshi: Moshi) : JsonAdapter<Rewarded>() {
   private val options: JsonReader.Options = JsonReader.Options.of("loadFailDelay")

   private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
       "loadFailDelay")

   override fun fromJson(reader: JsonReader): Rewarded {
     var loadFailDelay: Long? = null
     reader.beginObject()
     while (reader.hasNext()) {
       // selectName gives 0 for loadFailDelay and -1 for any other name, so keys may come in any
       // order and a repeated key keeps its last value.
       when (reader.selectName(options)) {
         0 -> loadFailDelay = longAdapter.fromJson(reader) ?: throw
             Util.unexpectedNull("loadFailDelay", "loadFailDelay", reader)
         -1 -> {
           // Unknown name, skip it.
           reader.skipName()
           reader.skipValue()
         }
       }
     }
     reader.endObject()
     return Rewarded(
         loadFailDelay = loadFailDelay ?: throw Util.missingProperty("loadFailDelay",
             "loadFailDelay", reader)
     )
   }

   override fun toJson(writer: JsonWriter, value_: Rewarded?) {
     if (value_ == null) {
       throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
     }
     writer.beginObject()
     writer.name("loadFailDelay")
     longAdapter.toJson(writer, value_.loadFailDelay)
     writer.endObject()
   }

   override fun toString(): String = "GeneratedJsonAdapter(Rewarded)"
 }
