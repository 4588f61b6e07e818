/*
 * Converts UserSupportData to and from JSON. Reading collects keys in any order into nullable
 * locals and checks them only once the object ends. Both URL fields share one String adapter,
 * while the flag uses a Boolean adapter. Writing always emits "u", "cFU" and "nMs" in that order.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

@Suppress("unused", "DEPRECATION")
public class UserSupportDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserSupportData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("u", "cFU", "nMs")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "url")

  private val newMessageAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "newMessage")

  public override fun fromJson(reader: JsonReader): UserSupportData {
    var url: String? = null
    var contactFormUrl: String? = null
    var newMessage: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with an explicit JSON null fails at once with unexpectedNull,
        // because all three properties are non-null.
        0 -> url = stringAdapter.fromJson(reader) ?: throw unexpectedNull("url", "u", reader)


        1 -> contactFormUrl = stringAdapter.fromJson(reader) ?:
            throw unexpectedNull("contactFormUrl", "cFU", reader)


        2 -> newMessage = newMessageAdapter.fromJson(reader) ?:
            throw unexpectedNull("newMessage", "nMs", reader)


        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared is reported here instead. For example, {"u":"a","cFU":"b"} leaves
    // newMessage null and throws missingProperty for "nMs". The checks run in constructor argument
    // order, so the first missing property is the one reported.
    return UserSupportData(
        url = url ?: throw missingProperty("url", "u", reader),
        contactFormUrl = contactFormUrl ?: throw missingProperty("contactFormUrl", "cFU", reader),
        newMessage = newMessage ?: throw missingProperty("newMessage", "nMs", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UserSupportData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("u")
    stringAdapter.toJson(writer, value_.url)
    writer.name("cFU")
    stringAdapter.toJson(writer, value_.contactFormUrl)
    writer.name("nMs")
    newMessageAdapter.toJson(writer, value_.newMessage)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(${"UserSupportData"})"
}
