/*
 * Reads and writes Screen as a JSON object through Moshi. fromJson clears bit 0 or 1 of mask0 when
 * current or previous is read. It uses the plain constructor when both were present and the cached
 * defaults constructor otherwise, then sets elapsedTime on the result. toJson writes current,
 * previous and elapsedTime.
 */
package com.ixtenix.felis.videogallery.core.tracker.model

import com.ixtenix.felis.videogallery.core.tracker.VideoGalleryTracker
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [Screen].
 */
class ScreenJsonAdapter(moshi: Moshi) : JsonAdapter<Screen>() {

  /**
   * Positions give the selectName results 0 to 2 handled below; names outside the list return -1
   * and are skipped together with their values.
   */
  private val options = JsonReader.Options.of("current", "previous", "elapsedTime")

  private val screenAdapter = moshi.adapter<VideoGalleryTracker.Screen>(VideoGalleryTracker.Screen::class.java,
      emptySet(), "current")

  private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "elapsedTime")

  @Volatile
  private var cachedConstructor: Constructor<Screen>? = null

  override fun toString(): String {
    return buildString(28) {
      append("GeneratedJsonAdapter(").append("Screen").append(')') 
    }
  }

  override fun fromJson(reader: JsonReader): Screen {
    var mask0 = -1
    reader.beginObject()
    var current: VideoGalleryTracker.Screen? = null
    var previous: VideoGalleryTracker.Screen? = null
    var elapsedTime: Long? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null is kept, since current is nullable.
          current = screenAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          previous = screenAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          // When elapsedTime is present it must be a number; a JSON null throws.
          elapsedTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("elapsedTime", "elapsedTime", reader)
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both low bits are cleared. With only current present, mask0 is 0xfffffffe
    // and previous falls back to null through the defaults constructor.
    if (mask0 == 0xfffffffc.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return Screen(
        current = current,
        previous = previous
      ).apply {
        this.elapsedTime = elapsedTime ?: this.elapsedTime
      }
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Screen> = this.cachedConstructor ?: Screen::class.java.getDeclaredConstructor(VideoGalleryTracker.Screen::class.java,
          VideoGalleryTracker.Screen::class.java,
          Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
      return localConstructor.newInstance(current, previous, mask0, null).apply {
          // An absent elapsedTime leaves the 0 that the Tracker constructor set.
          this.elapsedTime = elapsedTime ?: this.elapsedTime }
    }
  }

  override fun toJson(writer: JsonWriter, value_: Screen?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("current")
    screenAdapter.toJson(writer, value_.current)
    writer.name("previous")
    screenAdapter.toJson(writer, value_.previous)
    writer.name("elapsedTime")
    longAdapter.toJson(writer, value_.elapsedTime)
    writer.endObject()
  }
}
