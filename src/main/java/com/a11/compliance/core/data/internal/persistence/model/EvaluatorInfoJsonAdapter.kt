/*
 * Reads and writes EvaluatorInfo as an object with keys id and p, using Moshi adapters for the
 * Evaluators enum and a string-to-string map. id has no default, so it gets no mask bit, and its
 * absence fails in either branch. Only the presence of p is tracked in the mask, which chooses
 * between the primary constructor and a reflective, cached call to the Kotlin defaults
 * constructor.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

internal class EvaluatorInfoJsonAdapter(moshi: Moshi) : JsonAdapter<EvaluatorInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "p")

  private val idAdapter: JsonAdapter<Evaluators> =
    moshi.adapter(Evaluators::class.java, emptySet(), "id")

  private val parametersAdapter: JsonAdapter<Map<String, String>> =
    moshi.adapter(
      Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
      emptySet(),
      "parameters",
    )

  @Volatile
  private var constructorRef: Constructor<EvaluatorInfo>? = null

  override fun fromJson(reader: JsonReader): EvaluatorInfo {
    var id: Evaluators? = null
    var parameters: Map<String, String>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null id fails here; a missing id fails after the object is read.
        0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          parameters = parametersAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from -1, reading p clears bit 1 to give 0xFFFFFFFD; if p is absent the mask stays
    // -1 and the defaults constructor sets parameters to null.
    if (mask0 == 0xFFFFFFFD.toInt()) {
      return EvaluatorInfo(id = id ?: throw Util.missingProperty("id", "id", reader), parameters = parameters)
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor =
        constructorRef
          ?: EvaluatorInfo::class
            .java
            .getDeclaredConstructor(
              Evaluators::class.java,
              Map::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            .also { constructorRef = it }
      // The trailing null fills the marker parameter of the defaults constructor.
      return localConstructor.newInstance(id ?: throw Util.missingProperty("id", "id", reader), parameters, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: EvaluatorInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value_.id)
    writer.name("p")
    parametersAdapter.toJson(writer, value_.parameters)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(EvaluatorInfo)"
}
