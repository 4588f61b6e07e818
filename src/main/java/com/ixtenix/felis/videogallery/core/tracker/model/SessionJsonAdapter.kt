/*
 * Moves Session to and from JSON objects through Moshi. fromJson collects the five constructor
 * fields and elapsedTime in any order, clearing bits 0 to 4 of mask0 as each constructor field
 * arrives. When all five arrived it calls the constructor directly; otherwise the cached defaults
 * constructor fills in the rest. elapsedTime is applied to the result afterwards, and toJson
 * writes all six names.
 */
package com.ixtenix.felis.videogallery.core.tracker.model

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [Session].
 */
class SessionJsonAdapter(moshi: Moshi) : JsonAdapter<Session>() {

  private val options = JsonReader.Options.of("source", "url", "uniqueVideos", "completedVideos",
      "totalPlayTime", "elapsedTime")

  private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "source")

  /**
   * The Set<String> type is built with Types so that Moshi picks a collection adapter for the
   * string set.
   */
  private val uniqueVideosAdapter =
      moshi.adapter<MutableSet<String>>(Types.newParameterizedType(MutableSet::class.java,
      String::class.java), emptySet(), "uniqueVideos")

  /**
   * One Long adapter serves completedVideos, totalPlayTime and elapsedTime.
   */
  private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(),
      "completedVideos")

  @Volatile
  private var cachedConstructor: Constructor<Session>? = null

  override fun toString(): String {
    return buildString(29) {
      append("GeneratedJsonAdapter(").append("Session").append(')') 
    }
  }

  override fun fromJson(reader: JsonReader): Session {
    var mask0 = -1
    reader.beginObject()
    var source: String? = null
    var url: String? = null
    // This is nullable only until read: a JSON null for uniqueVideos throws rather than being
    // stored.
    var uniqueVideos: MutableSet<String>? = null
    var completedVideos: Long = 0L
    var totalPlayTime: Long = 0L
    var elapsedTime: Long? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // Strings may be JSON null, so source and url accept null without throwing.
          source = stringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          url = stringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          uniqueVideos = uniqueVideosAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uniqueVideos", "uniqueVideos", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          completedVideos = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("completedVideos", "completedVideos", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          totalPlayTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPlayTime", "totalPlayTime", reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          elapsedTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("elapsedTime", "elapsedTime", reader)
        }
      }
    }
    reader.endObject()
    // This needs all five low bits cleared. For example, {"source":"a","totalPlayTime":30} gives
    // 0xffffffee, so the defaults path supplies url null, an empty set and completedVideos 0.
    if (mask0 == 0xffffffe0.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return Session(
        source = source, 
        url = url,
        uniqueVideos = uniqueVideos as MutableSet<String>,
        completedVideos = completedVideos,
        totalPlayTime = totalPlayTime
      ).apply {
        this.elapsedTime = elapsedTime ?: this.elapsedTime
      }
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Session> = this.cachedConstructor ?: Session::class.java.getDeclaredConstructor(String::class.java,
          String::class.java,
          MutableSet::class.java,
          java.lang.Long.TYPE,
          java.lang.Long.TYPE,
          Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
      // uniqueVideos may be null here; its set bit makes the constructor substitute a new empty
      // set.
      return localConstructor.newInstance(source, url, uniqueVideos, completedVideos, totalPlayTime,
          mask0, null).apply { this.elapsedTime = elapsedTime ?: this.elapsedTime }
    }
  }

  override fun toJson(writer: JsonWriter, value_: Session?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("source")
    stringAdapter.toJson(writer, value_.source)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("uniqueVideos")
    uniqueVideosAdapter.toJson(writer, value_.uniqueVideos)
    writer.name("completedVideos")
    longAdapter.toJson(writer, value_.completedVideos)
    writer.name("totalPlayTime")
    longAdapter.toJson(writer, value_.totalPlayTime)
    writer.name("elapsedTime")
    longAdapter.toJson(writer, value_.elapsedTime)
    writer.endObject()
  }
}
