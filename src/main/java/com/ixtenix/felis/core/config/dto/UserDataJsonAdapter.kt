/*
 * Converts UserData to and from JSON, handing each field to an adapter obtained from the given
 * Moshi instance. Reading walks the object key by key, matches each name against a fixed option
 * list, and builds the data class only after the closing brace. Writing emits the same three keys
 * in a fixed order. All three fields are nullable, so an absent key or a null value just leaves
 * that property null.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "DEPRECATION")
public class UserDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserData>() {
  /**
   * Order matters here: selectName returns the position in this list, so "iPU" maps to 0, "cC" to
   * 1 and "aAUGD" to 2, matching the branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "iPU", "cC", "aAUGD")

  private val isPayingUserAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isPayingUser")

  private val countryCodeAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "countryCode")

  private val antiAddictionUserDataAdapter: JsonAdapter<AntiAddictionUserData?> =
      moshi.adapter(AntiAddictionUserData::class.java, emptySet(), "antiAddictionUserData")

  public override fun fromJson(reader: JsonReader): UserData {
    var isPayingUser: Boolean? = null
    var countryCode: String? = null
    var antiAddictionUserData: AntiAddictionUserData? = null
    reader.beginObject()
    // A key that appears twice is read twice, and the later value replaces the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> isPayingUser = isPayingUserAdapter.fromJson(reader)

        1 -> countryCode = countryCodeAdapter.fromJson(reader)

        2 -> antiAddictionUserData = antiAddictionUserDataAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserData(
        isPayingUser = isPayingUser,
        countryCode = countryCode,
        antiAddictionUserData = antiAddictionUserData,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UserData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("iPU")
    isPayingUserAdapter.toJson(writer, value_.isPayingUser)
    writer.name("cC")
    countryCodeAdapter.toJson(writer, value_.countryCode)
    writer.name("aAUGD")
    antiAddictionUserDataAdapter.toJson(writer, value_.antiAddictionUserData)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(${"UserData"})"
}
