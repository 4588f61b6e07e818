/*
 * Reads and writes DataCategory as a JSON object with the keys id, name and description, and each
 * value goes through an adapter taken from the Moshi instance. fromJson accepts keys in any order
 * and skips unknown ones. It rejects a null or absent id or name, and records in a bit mask
 * whether description appeared. toJson writes all three keys in a fixed order and throws on a null
 * value.
 */
package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DataCategoryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DataCategory>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description")

  private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val descriptionAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  @Volatile
  private var constructor: Constructor<DataCategory>? = null

  /**
   * The capacity 34 is the exact length of the result: 21 characters of prefix, 12 for the class
   * name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DataCategory").append(')') }

  override fun fromJson(reader: JsonReader): DataCategory {
    var id: Int? = null
    var name: String? = null
    var description: String? = null
    // All bits start set. Bit 0x4 matches description's parameter position and is cleared when
    // that key is read, even if its value is null, so only an absent key leaves it set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws here, while an absent key is caught after the loop by
          // missingProperty. A repeated key overwrites the earlier value.
          id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
}
        1 -> {
          name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
}
        2 -> {
          description = descriptionAdapter.fromJson(reader)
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
    // Example: {"id":1,"name":"x"} leaves mask0 at -1, not ~0x4, so the else branch runs and the
    // constructor applies description's default.
    return if (mask0 == 0x4.inv()) {
      DataCategory(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        description = description
      )
    } else {
      val localConstructor = this.constructor
      if (localConstructor == null) {
        // Kotlin's default-argument constructor takes the three properties, then the mask whose
        // set bits mark parameters to default, then a marker passed as null. It is looked up once
        // and cached in the volatile field.
        val paramTypes = arrayOfNulls<Class<*>?>(5)
        paramTypes[0] = Int::class.javaPrimitiveType
        paramTypes[1] = String::class.java
        paramTypes[2] = String::class.java
        paramTypes[3] = Int::class.javaPrimitiveType
        paramTypes[4] = Util.DEFAULT_CONSTRUCTOR_MARKER
        DataCategory::class.java.getDeclaredConstructor(*paramTypes)
            .also { this.constructor = it }
      } else {
        localConstructor
      }.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        description,
        mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: DataCategory?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value.id)
    writer.name("name")
    nameAdapter.toJson(writer, value.name)
    writer.name("description")
    descriptionAdapter.toJson(writer, value.description)
    writer.endObject()
  }
}
