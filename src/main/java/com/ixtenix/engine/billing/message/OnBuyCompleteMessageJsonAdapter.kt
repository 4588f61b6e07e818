/*
 * Reads and writes OnBuyCompleteMessage as a JSON object whose id and transactionId must be
 * present and non-null, while price and currencyId accept null or absence. fromJson reads keys in
 * any order into locals, skips unknown keys and builds the message after endObject. toJson always
 * writes all four keys in declaration order.
 */
package com.ixtenix.engine.billing.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class OnBuyCompleteMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OnBuyCompleteMessage>() {
  /**
   * selectName returns positions in this list, and the when cases 0 to 3 rely on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "transactionId", "price",
      "currencyId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Boxed Float type, so JSON null decodes to null instead of failing.
   */
  private val floatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "price")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "currencyId")

  public override fun fromJson(reader: JsonReader): OnBuyCompleteMessage {
    var id: String? = null
    var transactionId: String? = null
    var price: Float? = null
    var currencyId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "id", "id", reader)
        1 -> transactionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "transactionId", "transactionId", reader)
        // No null check here: a missing price and a null price both leave null, so the two cases
        // cannot be told apart afterwards.
        2 -> price = floatAdapter.fromJson(reader)
        3 -> currencyId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked only here, after the whole object is consumed; for example
    // {"id":"a"} fails on transactionId.
    return OnBuyCompleteMessage(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        transactionId = transactionId ?: throw Util.missingProperty("transactionId",
            "transactionId", reader),
        price = price,
        currencyId = currencyId
    )
  }

  public override fun toJson(writer: JsonWriter, value_: OnBuyCompleteMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("transactionId")
    stringAdapter.toJson(writer, value_.transactionId)
    writer.name("price")
    floatAdapter.toJson(writer, value_.price)
    writer.name("currencyId")
    nullableStringAdapter.toJson(writer, value_.currencyId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("OnBuyCompleteMessage").append(')')
  }
}
