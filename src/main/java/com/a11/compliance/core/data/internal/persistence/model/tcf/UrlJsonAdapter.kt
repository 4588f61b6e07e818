/*
 * Converts Url objects to and from JSON with Moshi, using one nullable string adapter for all
 * three fields. fromJson tracks in a bitmask which names it met. It builds Url directly when all
 * three appear, or otherwise through a cached reflective default-argument constructor.
 */
package com.a11.compliance.core.data.internal.persistence.model.tcf

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UrlJsonAdapter(moshi: Moshi) : JsonAdapter<Url>() {
  private val options: JsonReader.Options = JsonReader.Options.of("langId", "privacy",
      "legIntClaim")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "langId")

  @Volatile
  private var constructorRef: Constructor<Url>? = null

  public override fun fromJson(reader: JsonReader): Url {
    var langId: String? = null
    var privacy: String? = null
    var legIntClaim: String? = null
    reader.beginObject()
    // Bits 1, 2 and 4 stand for langId, privacy and legIntClaim. A key that is present clears its
    // bit even when its value is JSON null.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          langId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          privacy = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          legIntClaim = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFF8 has exactly those three bits cleared. With only "privacy" in the input, mask0 is
    // 0xFFFFFFFD, so the else branch runs, and the set bits 1 and 4 make the constructor fill
    // langId and legIntClaim with their defaults.
    return if (mask0 == 0xFFFFFFF8.toInt()) {
      Url(
        langId = langId,
        privacy = privacy,
        legIntClaim = legIntClaim
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
        Url::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      localConstructor.newInstance(
        langId,
        privacy,
        legIntClaim,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: Url?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("langId")
    nullableStringAdapter.toJson(writer, value_.langId)
    writer.name("privacy")
    nullableStringAdapter.toJson(writer, value_.privacy)
    writer.name("legIntClaim")
    nullableStringAdapter.toJson(writer, value_.legIntClaim)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(Url)"
}
