/*
 * Converts Ads to and from JSON objects through Moshi. fromJson reads fields in any order into
 * locals and clears one bit of mask0 for each constructor argument it sees. It builds Ads with the
 * plain constructor when all four arrived, and with the cached Kotlin defaults constructor
 * otherwise. elapsedTime is not an Ads constructor argument, so it is set afterwards. toJson
 * writes all five names in a fixed order.
 */
package com.ixtenix.felis.videogallery.core.tracker.model

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [Ads].
 */
class AdsJsonAdapter(moshi: Moshi) : JsonAdapter<Ads>() {

  /**
   * Index order fixes the selectName branches below: 0 is type and 4 is elapsedTime.
   */
  private val options = JsonReader.Options.of("type", "midRolls", "preRoll", "postRoll", "elapsedTime")

  private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "type")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "midRolls")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "preRoll")

  /**
   * Looked up on the first partial object and reused after that; concurrent first calls may each
   * look it up, and the last write wins.
   */
  @Volatile
  private var cachedConstructor: Constructor<Ads>? = null

  override fun toString(): String {
    return buildString(25) {
      append("GeneratedJsonAdapter(").append("Ads").append(')') 
    }
  }

  override fun fromJson(reader: JsonReader): Ads {
    // All bits start set; a bit still set tells the defaults constructor to use that parameter's
    // default.
    var mask0 = -1
    reader.beginObject()
    var adType: String? = null
    var midRolls: Long = 0
    var preRoll: Boolean = false
    var postRoll: Boolean = false
    var elapsedTime: Long? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          adType = stringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          midRolls = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("midRolls", "midRolls", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          preRoll = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preRoll", "preRoll", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          postRoll = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("postRoll", "postRoll", reader)
          mask0 = mask0 and 8.inv()
        }
        // No mask bit is cleared here, since elapsedTime is assigned after construction rather
        // than passed in.
        4 -> {
          elapsedTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("elapsedTime", "elapsedTime", reader)
        }
      }
    }
    reader.endObject()
    // This branch runs only when bits 0 to 3 are all cleared. For example,
    // {"type":"x","preRoll":true} leaves mask0 at 0xfffffffa, so the else branch runs with
    // midRolls 0 and postRoll false.
    if (mask0 == 0xfffffff0.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return Ads(
        adType = adType, 
        midRolls = midRolls,
        preRoll = preRoll,
        postRoll = postRoll
      ).apply {
        // An absent elapsedTime keeps the value the Tracker constructor gave.
        this.elapsedTime = elapsedTime ?: this.elapsedTime
      }
    } else {
      // Parameter types must match the defaults constructor exactly: the four fields, then the Int
      // mask and the marker.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Ads> = this.cachedConstructor ?: Ads::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType,
          Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
      return localConstructor.newInstance(adType, midRolls, preRoll, postRoll, mask0,
          null).apply { this.elapsedTime = elapsedTime ?: this.elapsedTime }
    }
  }

  override fun toJson(writer: JsonWriter, value_: Ads?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.adType)
    writer.name("midRolls")
    longAdapter.toJson(writer, value_.midRolls)
    writer.name("preRoll")
    booleanAdapter.toJson(writer, value_.preRoll)
    writer.name("postRoll")
    booleanAdapter.toJson(writer, value_.postRoll)
    writer.name("elapsedTime")
    longAdapter.toJson(writer, value_.elapsedTime)
    writer.endObject()
  }
}
