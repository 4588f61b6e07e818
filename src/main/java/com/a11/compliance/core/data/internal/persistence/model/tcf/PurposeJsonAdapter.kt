package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PurposeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Purpose>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "name", "description", "illustrations")

  private val idAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val descriptionAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  private val illustrationsAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java), emptySet(),
          "illustrations")

  @Volatile
  private var constructor: Constructor<Purpose>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Purpose").append(')') }

  override fun fromJson(reader: JsonReader): Purpose {
    var id: Int? = null
    var name: String? = null
    var description: String? = null
    var illustrations: List<String>? = null
    // Bits 2 and 3 stand for the defaulted description and illustrations; a set bit tells the
    // constructor to apply the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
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
        3 -> {
          // A JSON null is rejected instead of becoming the empty default list.
          illustrations = illustrationsAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("illustrations", "illustrations", reader)
          mask0 = mask0 and 0x8.inv()
}
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
}
      }
    }
    // id and name have no default, so a missing one throws only after the whole object has been
    // consumed.
    reader.endObject()
    // 0xc combines description (0x4) and illustrations (0x8). Only when both were read is the
    // plain constructor used, and the cast then holds because illustrations was set non-null.
    return if (mask0 == 0xc.inv()) {
      Purpose(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        description = description,
        illustrations = illustrations as List<String>
      )
    } else {
      val localConstructor = this.constructor
      if (localConstructor == null) {
        // Four declared parameters plus the mask and the marker required by Kotlin's defaults
        // constructor.
        val paramTypes = arrayOfNulls<Class<*>?>(6)
        paramTypes[0] = Int::class.javaPrimitiveType
        paramTypes[1] = String::class.java
        paramTypes[2] = String::class.java
        paramTypes[3] = List::class.java
        paramTypes[4] = Int::class.javaPrimitiveType
        paramTypes[5] = Util.DEFAULT_CONSTRUCTOR_MARKER
        Purpose::class.java.getDeclaredConstructor(*paramTypes)
            .also { this.constructor = it }
      } else {
        localConstructor
      }.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        description,
        illustrations,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Purpose?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value.id)
    writer.name("name")
    nameAdapter.toJson(writer, value.name)
    writer.name("description")
    // A null description is written as JSON null or dropped, depending on the writer's null
    // setting.
    descriptionAdapter.toJson(writer, value.description)
    writer.name("illustrations")
    illustrationsAdapter.toJson(writer, value.illustrations)
    writer.endObject()
  }
}
