/*
 * Reads and writes Stack objects as JSON with Moshi, using one JsonReader.Options table and three
 * delegate adapters that are built once in the constructor. fromJson records in a bitmask which
 * optional fields it saw. It then calls Stack's constructor directly, or, when some fields were
 * absent, a reflective default-argument constructor that is looked up once and cached. toJson
 * writes all five names in a fixed order.
 */
package com.a11.compliance.core.data.internal.persistence.model.tcf

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

public class StackJsonAdapter(moshi: Moshi) : JsonAdapter<Stack>() {
  /**
   * selectName returns the index of a name in this table, so the order here must match the
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "purposes",
      "specialFeatures", "name", "description")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "purposes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  @Volatile
  private var constructorRef: Constructor<Stack>? = null

  public override fun fromJson(reader: JsonReader): Stack {
    var id: Int? = null
    var purposes: List<Int>? = null
    var specialFeatures: List<Int>? = null
    var name: String? = null
    var description: String? = null
    reader.beginObject()
    // Starts with every bit set, and each optional field clears its own bit when read: purposes 2,
    // specialFeatures 4, name 8, description 16. id has no bit because it has no default.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        }
        1 -> {
          purposes = listOfIntAdapter.fromJson(reader) ?: throw unexpectedNull("purposes",
              "purposes", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          specialFeatures = listOfIntAdapter.fromJson(reader) ?: throw unexpectedNull("specialFeatures",
              "specialFeatures", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          description = stringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        -1 -> {
          // selectName gives -1 for names not in options, so unknown keys are skipped together
          // with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFE1 means all four optional bits were cleared, so every field was present and the
    // casts below cannot see null. If only id and purposes appear, mask0 is 0xFFFFFFFD. The else
    // branch then passes it on, so the constructor uses defaults for the three fields whose bits
    // are still set.
    return if (mask0 == 0xFFFFFFE1.toInt()) {
      Stack(
        id = id ?: throw missingProperty("id", "id", reader),
        purposes = purposes as List<Int>,
        specialFeatures = specialFeatures as List<Int>,
        name = name,
        description = description
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
        Stack::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          List::class.java, List::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      localConstructor.newInstance(
        id ?: throw missingProperty("id", "id", reader),
        purposes,
        specialFeatures,
        name,
        description,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: Stack?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("purposes")
    listOfIntAdapter.toJson(writer, value_.purposes)
    writer.name("specialFeatures")
    listOfIntAdapter.toJson(writer, value_.specialFeatures)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(Stack)"
}
