/*
 * Reads and writes DataRetention as a JSON object with the keys stdRetention, purposes and
 * specialPurposes, and both maps share one String-to-Int map adapter. In fromJson, an absent or
 * null stdRetention becomes null. A map key that is present must not hold null. A map key that is
 * absent is left to the data class default through the mask and a reflective constructor.
 */
package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DataRetentionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DataRetention>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("stdRetention", "purposes", "specialPurposes")

  /**
   * The adapter is built for the boxed Integer type, so a JSON null reads as null instead of
   * failing.
   */
  private val stdRetentionAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "stdRetention")

  private val purposesAdapter: JsonAdapter<Map<String, Int>> = moshi.adapter(
      Types.newParameterizedType(MutableMap::class.java, String::class.java, Int::class.javaObjectType),
      emptySet(), "purposes")

  @Volatile
  private var constructor: Constructor<DataRetention>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("DataRetention").append(')') }

  override fun fromJson(reader: JsonReader): DataRetention {
    var stdRetention: Int? = null
    var purposes: Map<String, Int>? = null
    var specialPurposes: Map<String, Int>? = null
    // Bits 0x2 and 0x4 track purposes and specialPurposes. stdRetention has no default, so it has
    // no bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          stdRetention = stdRetentionAdapter.fromJson(reader)
}
        1 -> {
          purposes = purposesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purposes",
              "purposes", reader)
          mask0 = mask0 and 0x2.inv()
}
        2 -> {
          specialPurposes = purposesAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("specialPurposes", "specialPurposes", reader)
          mask0 = mask0 and 0x4.inv()
}
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
}
      }
    }
    reader.endObject()
    // Reading both maps clears bits 1 and 2, which gives ~0x6. Each bit is cleared only after a
    // non-null assignment, so the casts hold. Example: {"stdRetention":30,"purposes":{}} leaves
    // 0x4 set, so the reflective path runs and defaults specialPurposes.
    return if (mask0 == 0x6.inv()) {
      DataRetention(
        stdRetention = stdRetention,
        purposes = purposes as Map<String, Int>,
        specialPurposes = specialPurposes as Map<String, Int>
      )
    } else {
      val localConstructor = this.constructor
      if (localConstructor == null) {
        // These parameter types match the default-argument constructor: boxed Integer for the
        // nullable stdRetention, then the two maps, the int mask and the marker class.
        val paramTypes = arrayOfNulls<Class<*>?>(5)
        paramTypes[0] = Int::class.javaObjectType
        paramTypes[1] = Map::class.java
        paramTypes[2] = Map::class.java
        paramTypes[3] = Int::class.javaPrimitiveType
        paramTypes[4] = Util.DEFAULT_CONSTRUCTOR_MARKER
        DataRetention::class.java.getDeclaredConstructor(*paramTypes).also { this.constructor =
            it }
      } else {
        localConstructor
      }.newInstance(
        stdRetention,
        purposes,
        specialPurposes,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: DataRetention?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stdRetention")
    stdRetentionAdapter.toJson(writer, value.stdRetention)
    writer.name("purposes")
    purposesAdapter.toJson(writer, value.purposes)
    writer.name("specialPurposes")
    // specialPurposes is written with the purposes adapter because both fields have the same map
    // type.
    purposesAdapter.toJson(writer, value.specialPurposes)
    writer.endObject()
  }
}
