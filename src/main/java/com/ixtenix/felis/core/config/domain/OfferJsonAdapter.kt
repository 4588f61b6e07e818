/*
 * Reads and writes Offer as a JSON object with one key per property, each key named as its
 * property is. fromJson scans keys in any order into local nullable variables, rejects explicit
 * nulls for the non-null properties and records in mask0 whether videoCap was seen. After the
 * object closes, that mask decides between calling the Offer constructor directly and calling,
 * through reflection, a constructor that applies the default of 2 for videoCap. That reflected
 * constructor is looked up once and kept in constructorRef. toJson writes all fourteen keys in
 * declaration order.
 */
package com.ixtenix.felis.core.config.domain

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

public class OfferJsonAdapter(moshi: Moshi) : JsonAdapter<Offer>() {
  /**
   * Position in this list is the index selectName returns and the when branch taken, and position
   * 7, videoCap, matches the mask bit cleared below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "appId", "advertisedAppIdPrefix", "actionUrl",
      "clickUrl", "iconUrl", "videoUrl", "videoCap", "videoCreativeUrl", "name", "badgeType",
      "impressionUrl", "signature", "payload")

  private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  /**
   * stringAdapter and nullableStringAdapter are each shared by every property of their type, and
   * the string argument names only the first property that uses them.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "iconUrl")

  /**
   * The boxed Int type is used so that a JSON null for videoCap becomes null rather than an error.
   */
  private val videoCapAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "videoCap")

  @Volatile
  private var constructorRef: Constructor<Offer>? = null

  public override fun fromJson(reader: JsonReader): Offer {
    var id: Int? = null
    var appId: String? = null
    var advertisedAppIdPrefix: String? = null
    var actionUrl: String? = null
    var clickUrl: String? = null
    var iconUrl: String? = null
    var videoUrl: String? = null
    var videoCap: Int? = null
    var videoCreativeUrl: String? = null
    var name: String? = null
    var badgeType: String? = null
    var impressionUrl: String? = null
    var signature: String? = null
    var payload: String? = null
    // Bit 7 (0x80) stands for videoCap, and a set bit means its default is used. Starting at -1
    // sets every bit, so an absent key counts as the default case.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // For this and every other key, a duplicate key means the last value read wins.
          id = idAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        }
        1 -> {
          appId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("appId", "appId", reader)
        }
        2 -> {
          advertisedAppIdPrefix = stringAdapter.fromJson(reader) ?: throw unexpectedNull("advertisedAppIdPrefix", "advertisedAppIdPrefix", reader)
        }
        3 -> {
          actionUrl = stringAdapter.fromJson(reader) ?: throw unexpectedNull("actionUrl",
              "actionUrl", reader)
        }
        4 -> {
          clickUrl = stringAdapter.fromJson(reader) ?: throw unexpectedNull("clickUrl", "clickUrl",
              reader)
        }
        5 -> {
          iconUrl = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          videoUrl = nullableStringAdapter.fromJson(reader)
        }
        // An explicit "videoCap": null also clears the bit, so the Offer gets null, not 2.
        7 -> {
          videoCap = videoCapAdapter.fromJson(reader)
          // videoCap is present, so clear its default-value bit
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          videoCreativeUrl = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name", reader)
        }
        10 -> {
          badgeType = nullableStringAdapter.fromJson(reader)
        }
        11 -> {
          impressionUrl = nullableStringAdapter.fromJson(reader)
        }
        12 -> {
          signature = nullableStringAdapter.fromJson(reader)
        }
        13 -> {
          payload = nullableStringAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // JSON that has videoCap leaves 0xffffff7f and takes the direct call. JSON without it leaves
    // -1, so bit 7 stays set and the reflective path supplies 2.
    if (mask0 == 0xffffff7f.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly
      return Offer(
          id = id ?: throw missingProperty("id", "id", reader),
          appId = appId ?: throw missingProperty("appId", "appId", reader),
          advertisedAppIdPrefix = advertisedAppIdPrefix ?: throw missingProperty("advertisedAppIdPrefix", "advertisedAppIdPrefix", reader),
          actionUrl = actionUrl ?: throw missingProperty("actionUrl", "actionUrl", reader),
          clickUrl = clickUrl ?: throw missingProperty("clickUrl", "clickUrl", reader),
          iconUrl = iconUrl,
          videoUrl = videoUrl,
          videoCap = videoCap,
          videoCreativeUrl = videoCreativeUrl,
          name = name ?: throw missingProperty("name", "name", reader),
          badgeType = badgeType,
          impressionUrl = impressionUrl,
          signature = signature,
          payload = payload
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Offer> = this.constructorRef ?:
          Offer::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaObjectType, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Arguments follow the property order, then come the mask and null for the marker parameter.
      // Required properties still throw missingProperty when absent.
      return localConstructor.newInstance(
          id ?: throw missingProperty("id", "id", reader),
          appId ?: throw missingProperty("appId", "appId", reader),
          advertisedAppIdPrefix ?: throw missingProperty("advertisedAppIdPrefix", "advertisedAppIdPrefix", reader),
          actionUrl ?: throw missingProperty("actionUrl", "actionUrl", reader),
          clickUrl ?: throw missingProperty("clickUrl", "clickUrl", reader),
          iconUrl,
          videoUrl,
          videoCap,
          videoCreativeUrl,
          name ?: throw missingProperty("name", "name", reader),
          badgeType,
          impressionUrl,
          signature,
          payload,
          mask0,
          null
          )
    }
  }

  /**
   * Every key is written even when its value is null, and whether a null entry appears in the
   * output depends on the writer's serializeNulls setting. A null Offer itself is refused with a
   * NullPointerException.
   */
  @Suppress("NULLABLE_PROPERTY_TYPE")
  public override fun toJson(writer: JsonWriter, value_: Offer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value_.id)

    writer.name("appId")
    stringAdapter.toJson(writer, value_.appId)

    writer.name("advertisedAppIdPrefix")
    stringAdapter.toJson(writer, value_.advertisedAppIdPrefix)

    writer.name("actionUrl")
    stringAdapter.toJson(writer, value_.actionUrl)

    writer.name("clickUrl")
    stringAdapter.toJson(writer, value_.clickUrl)

    writer.name("iconUrl")
    nullableStringAdapter.toJson(writer, value_.iconUrl)

    writer.name("videoUrl")
    nullableStringAdapter.toJson(writer, value_.videoUrl)

    writer.name("videoCap")
    videoCapAdapter.toJson(writer, value_.videoCap)

    writer.name("videoCreativeUrl")
    nullableStringAdapter.toJson(writer, value_.videoCreativeUrl)

    writer.name("name")
    stringAdapter.toJson(writer, value_.name)

    writer.name("badgeType")
    nullableStringAdapter.toJson(writer, value_.badgeType)

    writer.name("impressionUrl")
    nullableStringAdapter.toJson(writer, value_.impressionUrl)

    writer.name("signature")
    nullableStringAdapter.toJson(writer, value_.signature)

    writer.name("payload")
    nullableStringAdapter.toJson(writer, value_.payload)

    writer.endObject()
  }

  /**
   * Capacity 27 matches the output length: 21 + 5 + 1.
   */
  public override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Offer").append(')') }
}
