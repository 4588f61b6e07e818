/*
 * Reads and writes Splash as a JSON object with one optional long, using a nullable boxed Long
 * adapter from the Moshi instance. Unlike the required-field adapters, fromJson accepts a missing
 * or null name and gives null in both cases. Unknown names are skipped.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * GeneratedJsonAdapter for [Splash]
 *
 * @param moshi [Moshi] instance to use for [JsonAdapter] retrieval of field types
 */
class SplashJsonAdapter(moshi: Moshi) : JsonAdapter<Splash>() {
   private val options: JsonReader.Options = JsonReader.Options.of("loadWaitTime")

   private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
       emptySet(), "loadWaitTime")

   override fun fromJson(reader: JsonReader): Splash {
     var loadWaitTime: Long? = null
     reader.beginObject()
     while (reader.hasNext()) {
       when (reader.selectName(options)) {
         0 -> loadWaitTime = nullableLongAdapter.fromJson(reader)
         -1 -> {
           // Unknown name, skip it.
           reader.skipName()
           reader.skipValue()
         }
       }
     }
     reader.endObject()
     return Splash(
         loadWaitTime = loadWaitTime
     )
   }

   override fun toJson(writer: JsonWriter, value_: Splash?) {
     // Only a null Splash itself is rejected here; wrapping the adapter with nullSafe() makes it
     // accept one.
     if (value_ == null) {
       throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
     }
     writer.beginObject()
     writer.name("loadWaitTime")
     // A null value is passed on; when serializeNulls is off, Moshi's writer drops the name
     // instead of writing null.
     nullableLongAdapter.toJson(writer, value_.loadWaitTime)
     writer.endObject()
   }

   override fun toString(): String = "GeneratedJsonAdapter(Splash)"
 }
