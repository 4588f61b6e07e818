/*
 * Converts TimeSummaryData to and from a JSON object with seven required long fields. Reading
 * matches each key by its index in a fixed option list and stores the value in a nullable local.
 * Unknown keys are skipped, and the object is built only after the closing brace, which throws if
 * any field never appeared. Writing always emits all seven keys in a fixed order, and one shared
 * long adapter handles every field in both directions.
 */
package com.ixtenix.felis.core.session.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST", "DEPRECATION")
internal class SessionAnalyticsEvents_TimeSummary_TimeSummaryDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<`SessionAnalyticsEvents$TimeSummary`.TimeSummaryData>() {
  public override fun toString(): String = "GeneratedJsonAdapter(SessionAnalyticsEvents.TimeSummary.TimeSummaryData)"

  /**
   * selectName returns a position in this list, and fromJson maps positions 0 to 6 onto session
   * through splashAd, so reordering the list without changing the when branches would put values
   * into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("session", "video", "interstitial",
      "videoGallery", "crossPromo", "gameplay", "splashAd")

  /**
   * A single adapter for primitive long serves all seven properties; "session" is only the field
   * name handed to Moshi for this lookup.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
      emptySet(), "session")

  public override fun fromJson(reader: JsonReader): `SessionAnalyticsEvents$TimeSummary`.TimeSummaryData {
    // Each local stays null until its key is read, so the checks after endObject can tell an
    // absent key from a present one; a repeated key simply overwrites the earlier value.
    var sessionTime: Long? = null
    var videoTime: Long? = null
    var interstitialTime: Long? = null
    var videoGalleryTime: Long? = null
    var crossPromoTime: Long? = null
    var gameplayTime: Long? = null
    var splashAdTime: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with a JSON null throws here at once, rather than later being
        // reported as a missing property.
        0 -> sessionTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("session", "session",
            reader)
        1 -> videoTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("video", "video", reader)
        2 -> interstitialTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("interstitial",
            "interstitial", reader)
        3 -> videoGalleryTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoGallery",
            "videoGallery", reader)
        4 -> crossPromoTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("crossPromo",
            "crossPromo", reader)
        5 -> gameplayTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameplay", "gameplay",
            reader)
        6 -> splashAdTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("splashAd", "splashAd",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The whole object, including skipped keys, is consumed before any required-field check runs,
    // so the reader is already past the closing brace when an error is thrown.
    reader.endObject()
    // Missing fields are checked in argument order, so input like {"session":5} fails naming
    // "video", the first absent key, even though five others are also missing.
    return `SessionAnalyticsEvents$TimeSummary`.TimeSummaryData(
        session = sessionTime ?: throw Util.missingProperty("session", "session", reader),
        video = videoTime ?: throw Util.missingProperty("video", "video", reader),
        interstitial = interstitialTime ?: throw Util.missingProperty("interstitial", "interstitial",
            reader),
        videoGallery = videoGalleryTime ?: throw Util.missingProperty("videoGallery", "videoGallery",
            reader),
        crossPromo = crossPromoTime ?: throw Util.missingProperty("crossPromo", "crossPromo", reader),
        gameplay = gameplayTime ?: throw Util.missingProperty("gameplay", "gameplay", reader),
        splashAd = splashAdTime ?: throw Util.missingProperty("splashAd", "splashAd", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: `SessionAnalyticsEvents$TimeSummary`.TimeSummaryData?) {
    // This adapter refuses null values; a caller that needs to write null must wrap it with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every field is written unconditionally, so output from toJson always passes the
    // missing-property checks in fromJson.
    writer.name("session")
    longAdapter.toJson(writer, value_.session)
    writer.name("video")
    longAdapter.toJson(writer, value_.video)
    writer.name("interstitial")
    longAdapter.toJson(writer, value_.interstitial)
    writer.name("videoGallery")
    longAdapter.toJson(writer, value_.videoGallery)
    writer.name("crossPromo")
    longAdapter.toJson(writer, value_.crossPromo)
    writer.name("gameplay")
    longAdapter.toJson(writer, value_.gameplay)
    writer.name("splashAd")
    longAdapter.toJson(writer, value_.splashAd)
    writer.endObject()
  }
}
