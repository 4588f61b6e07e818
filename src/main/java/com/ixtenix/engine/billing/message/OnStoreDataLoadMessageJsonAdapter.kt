/*
 * Converts OnStoreDataLoadMessage to and from a JSON object of eight keys. id, formattedPrice and
 * pending are required; the other five may be null or absent. fromJson reads keys in any order
 * into nullable locals and picks one of five adapters by key. It builds the message after
 * endObject, which is when missing required keys are reported. toJson writes all eight keys in
 * declaration order. Fields of the same type and nullability share one adapter.
 */
package com.ixtenix.engine.billing.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class OnStoreDataLoadMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OnStoreDataLoadMessage>() {
  /**
   * Positions 0 to 7 here are the when cases in fromJson, so inserting a key shifts every later
   * case.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "formattedIntroductoryPrice",
      "introductoryPrice", "formattedPrice", "price", "currencyId", "subscribed", "pending")

  /**
   * Shared by id and formattedPrice; the null checks around its results make both required.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "formattedIntroductoryPrice")

  private val floatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "introductoryPrice")

  /**
   * Boxed Boolean for subscribed, which accepts JSON null; pending uses the primitive adapter
   * below instead.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "subscribed")

  /**
   * Primitive boolean type, so pending must be a real true or false.
   */
  private val booleanAdapter_:
      JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "pending")

  public override fun fromJson(reader: JsonReader): OnStoreDataLoadMessage {
    var id: String? = null
    var formattedIntroductoryPrice: String? = null
    var introductoryPrice: Float? = null
    var formattedPrice: String? = null
    var price: Float? = null
    var currencyId: String? = null
    var subscribed: Boolean? = null
    // Nullable even though pending is not, so an absent key can be detected before the message is
    // built.
    var pending: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "id", "id", reader)
        1 -> formattedIntroductoryPrice = nullableStringAdapter.fromJson(reader)
        2 -> introductoryPrice = floatAdapter.fromJson(reader)
        3 -> formattedPrice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "formattedPrice", "formattedPrice", reader)
        4 -> price = floatAdapter.fromJson(reader)
        5 -> currencyId = nullableStringAdapter.fromJson(reader)
        6 -> subscribed = booleanAdapter.fromJson(reader)
        7 -> pending = booleanAdapter_.fromJson(reader) ?: throw Util.unexpectedNull("pending",
            "pending", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: an object with id and formattedPrice but no pending key gets here and throws for
    // pending.
    return OnStoreDataLoadMessage(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        formattedIntroductoryPrice = formattedIntroductoryPrice,
        introductoryPrice = introductoryPrice,
        formattedPrice = formattedPrice ?: throw Util.missingProperty("formattedPrice",
            "formattedPrice", reader),
        price = price,
        currencyId = currencyId,
        subscribed = subscribed,
        pending = pending ?: throw Util.missingProperty("pending", "pending", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: OnStoreDataLoadMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("formattedIntroductoryPrice")
    nullableStringAdapter.toJson(writer, value_.formattedIntroductoryPrice)
    writer.name("introductoryPrice")
    floatAdapter.toJson(writer, value_.introductoryPrice)
    writer.name("formattedPrice")
    stringAdapter.toJson(writer, value_.formattedPrice)
    writer.name("price")
    floatAdapter.toJson(writer, value_.price)
    writer.name("currencyId")
    nullableStringAdapter.toJson(writer, value_.currencyId)
    writer.name("subscribed")
    booleanAdapter.toJson(writer, value_.subscribed)
    writer.name("pending")
    booleanAdapter_.toJson(writer, value_.pending)
    writer.endObject()
  }

  /**
   * 44 = 21 for the prefix + 22 for the class name + 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("OnStoreDataLoadMessage").append(')')
  }
}
