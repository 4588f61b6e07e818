/*
 * Converts FinishData to and from a JSON object with the keys pre-rolls, mid-rolls, post-roll and
 * uniqueVideoSecondsPlayed, reading and writing every value through one Long adapter taken from
 * the Moshi instance. Reading collects each key into a nullable local and builds the data class
 * only after all four are present.
 */
package com.ixtenix.felis.videogallery.core.tracker

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class VideoGalleryEvents_Finish_FinishDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VideoGalleryEvents.Finish.FinishData>() {
  /**
   * The key order here defines the indexes 0 to 3 that selectName returns, and the when branches
   * below depend on those indexes.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pre-rolls", "mid-rolls", "post-roll", "uniqueVideoSecondsPlayed")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "preRolls")

  public override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("VideoGalleryEvents.Finish.FinishData").append(')')
    }

  public override fun fromJson(reader: JsonReader): VideoGalleryEvents.Finish.FinishData? {
    var preRolls: Long? = null
    var midRolls: Long? = null
    var postRoll: Long? = null
    var uniqueVideoSecondsPlayed: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1 and are skipped along with their value; a repeated known key
      // overwrites the earlier value, so the last one wins.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for a known key throws at once, unlike an absent key, which is
        // only caught after the object ends.
        0 -> preRolls = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preRolls", "pre-rolls",
            reader)
        1 -> midRolls = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("midRolls", "mid-rolls",
            reader)
        2 -> postRoll = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("postRoll", "post-roll",
            reader)
        3 -> uniqueVideoSecondsPlayed = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("uniqueVideoSecondsPlayed", "uniqueVideoSecondsPlayed", reader)
      }
    }
    reader.endObject()
    // Each absent key throws missingProperty naming both the Kotlin property and its JSON key; for
    // example, an object without post-roll fails here even when the other three values are valid.
    val localpreRolls = preRolls ?: throw Util.missingProperty("preRolls", "pre-rolls", reader)
    val localmidRolls = midRolls ?: throw Util.missingProperty("midRolls", "mid-rolls", reader)
    val localpostRoll = postRoll ?: throw Util.missingProperty("postRoll", "post-roll", reader)
    val localuniqueVideoSecondsPlayed = uniqueVideoSecondsPlayed ?:
        throw Util.missingProperty("uniqueVideoSecondsPlayed", "uniqueVideoSecondsPlayed", reader)
    return VideoGalleryEvents.Finish.FinishData(
        preRolls = localpreRolls,
        midRolls = localmidRolls,
        postRoll = localpostRoll,
        uniqueVideoSecondsPlayed = localuniqueVideoSecondsPlayed
    )
  }

  public override fun toJson(writer: JsonWriter, value_: VideoGalleryEvents.Finish.FinishData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pre-rolls")
    longAdapter.toJson(writer, value_.preRolls)
    writer.name("mid-rolls")
    longAdapter.toJson(writer, value_.midRolls)
    writer.name("post-roll")
    longAdapter.toJson(writer, value_.postRoll)
    writer.name("uniqueVideoSecondsPlayed")
    longAdapter.toJson(writer, value_.uniqueVideoSecondsPlayed)
    writer.endObject()
  }
}
