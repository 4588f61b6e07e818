/*
 * Reads and writes the base Tracker as a JSON object holding only elapsedTime. fromJson yields a
 * plain Tracker, not a subclass. It uses the constructor directly when elapsedTime was present and
 * the defaults constructor otherwise. startTime is neither read nor written, so each result starts
 * its clock at creation.
 */
package com.ixtenix.felis.videogallery.core.tracker.model

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [Tracker].
 */
class TrackerJsonAdapter(moshi: Moshi) : JsonAdapter<Tracker>() {

  private val options = JsonReader.Options.of("elapsedTime")

  private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "elapsedTime")

  @Volatile
  private var cachedConstructor: Constructor<Tracker>? = null

  override fun toString(): String {
    return buildString(29) {
      append("GeneratedJsonAdapter(").append("Tracker").append(')') 
    }
  }

  override fun fromJson(reader: JsonReader): Tracker {
    var mask0 = -1
    reader.beginObject()
    var elapsedTime: Long? = 0L
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          elapsedTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("elapsedTime", "elapsedTime", reader)
          // Unlike in the subclass adapters, elapsedTime is a constructor argument here, so
          // reading it clears bit 0.
          mask0 = mask0 and 1.inv()
        }
      }
    }
    reader.endObject()
    // With elapsedTime absent, mask0 stays -1 and the defaults constructor supplies 0.
    if (mask0 == 0xfffffffe.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return Tracker(
        elapsedTime = elapsedTime as Long
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Tracker> = this.cachedConstructor ?: Tracker::class.java.getDeclaredConstructor(java.lang.Long.TYPE,
          Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
      return localConstructor.newInstance(elapsedTime, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: Tracker?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("elapsedTime")
    // Only elapsedTime is written; the fields of any subclass instance passed in are dropped.
    longAdapter.toJson(writer, value_.elapsedTime)
    writer.endObject()
  }
}
