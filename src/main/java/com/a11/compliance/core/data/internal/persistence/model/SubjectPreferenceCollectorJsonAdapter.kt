/*
 * Converts SubjectPreferenceCollector to and from a JSON object whose keys are short codes such as
 * "id", "v", "dE" and "qP". Reading walks the object once, hands each known key to a typed
 * delegate adapter, skips unknown keys and records in a bitmask which keys appeared. When every
 * key appeared, the public constructor is called directly. Otherwise a reflectively looked-up
 * constructor that also takes the mask fills the absent properties from their declared defaults.
 * Writing emits every key in a fixed order from the object's properties.
 */
package com.a11.compliance.core.data.internal.persistence.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SubjectPreferenceCollectorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubjectPreferenceCollector>() {
  /**
   * Positions here must match the when branches in fromJson, so index 0 is "id" and index 10 is
   * "qP"; selectName returns -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "v", "e", "s", "dE", "c",
      "tUC", "m", "sId", "p", "qP")

  /**
   * One String adapter is shared by id, version, content and screenId, and the Boolean adapter
   * below is shared by the four flags.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "editable")

  private val evaluatorListAdapter: JsonAdapter<List<EvaluatorInfo>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EvaluatorInfo::class.java),
      emptySet(), "dependsOnEvaluators")

  private val payloadAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "payload")

  private val queryParamsAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "queryParams")

  /**
   * Defaults-aware constructor, resolved on the first read that lacks a key and reused afterwards;
   * volatile so other threads see the stored reference.
   */
  @Volatile
  private var cachedConstructor: Constructor<SubjectPreferenceCollector>? = null

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("SubjectPreferenceCollector").append(')')
    }

  override fun fromJson(reader: JsonReader): SubjectPreferenceCollector {
    var id: String? = null
    var version: String? = null
    // Flags start as false rather than null so the reflective call below never passes null to a
    // primitive boolean parameter.
    var editable: Boolean? = false
    var show: Boolean? = false
    var dependsOnEvaluators: List<EvaluatorInfo>? = null
    var content: String? = null
    var triggerUpdateConfiguration: Boolean? = false
    var mandatoryToShow: Boolean? = false
    var screenId: String? = null
    var payload: Map<String, Any>? = null
    var queryParams: Map<String, String>? = null
    // Each bit cleared marks a property that was read from the JSON
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a non-nullable property throws at once, naming both the
          // property and its JSON key; a repeated key overwrites the earlier value, and clearing
          // its bit again changes nothing.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "v", reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          editable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("editable", "e", reader)
          mask = mask and 0x4.inv()
        }
        3 -> {
          show = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("show", "s", reader)
          mask = mask and 0x8.inv()
        }
        4 -> {
          // dE, p and qP accept an explicit null, which still clears the bit, so a null in the
          // input stays null instead of taking the default.
          dependsOnEvaluators = evaluatorListAdapter.fromJson(reader)
          mask = mask and 0x10.inv()
        }
        5 -> {
          content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "c", reader)
          mask = mask and 0x20.inv()
        }
        6 -> {
          triggerUpdateConfiguration = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("triggerUpdateConfiguration", "tUC", reader)
          mask = mask and 0x40.inv()
        }
        7 -> {
          mandatoryToShow = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("mandatoryToShow", "m", reader)
          mask = mask and 0x80.inv()
        }
        8 -> {
          screenId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screenId", "sId", reader)
          mask = mask and 0x100.inv()
        }
        9 -> {
          payload = payloadAdapter.fromJson(reader)
          mask = mask and 0x200.inv()
        }
        10 -> {
          queryParams = queryParamsAdapter.fromJson(reader)
          mask = mask and 0x400.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Eleven bits, 0x1 through 0x400, must all be cleared for mask to equal ~0x7ff; if only "dE"
    // is absent, bit 0x10 stays set and the reflective path is taken instead.
    if (mask == 0x7ff.inv()) {
      // Every key was read, so none of these casts or !! can meet a null.
      return SubjectPreferenceCollector(id as String,
        version as String,
        editable!!,
        show!!,
        dependsOnEvaluators,
        content as String,
        triggerUpdateConfiguration!!,
        mandatoryToShow!!,
        screenId as String,
        payload,
        queryParams)
    }
    // Parameter types mirror the property order, followed by the Int mask and the marker type that
    // together select the defaults-taking constructor.
    val localConstructor: Constructor<SubjectPreferenceCollector> = this.cachedConstructor ?:
        SubjectPreferenceCollector::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            List::class.java, String::class.java, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, String::class.java, Map::class.java, Map::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.cachedConstructor = it
      }
    // Set bits in mask tell the constructor which arguments to replace with their declared
    // defaults; the trailing null fills the marker parameter.
    return localConstructor.newInstance(id, version, editable, show, dependsOnEvaluators, content,
        triggerUpdateConfiguration, mandatoryToShow, screenId, payload, queryParams, mask, null)
  }

  override fun toJson(writer: JsonWriter, value_: SubjectPreferenceCollector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys use the same short names that options matches, in the same order.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("v")
    stringAdapter.toJson(writer, value_.version)
    writer.name("e")
    booleanAdapter.toJson(writer, value_.editable)
    writer.name("s")
    booleanAdapter.toJson(writer, value_.show)
    writer.name("dE")
    evaluatorListAdapter.toJson(writer, value_.dependsOnEvaluators)
    writer.name("c")
    stringAdapter.toJson(writer, value_.content)
    writer.name("tUC")
    booleanAdapter.toJson(writer, value_.triggerUpdateConfiguration)
    writer.name("m")
    booleanAdapter.toJson(writer, value_.mandatoryToShow)
    writer.name("sId")
    stringAdapter.toJson(writer, value_.screenId)
    writer.name("p")
    payloadAdapter.toJson(writer, value_.payload)
    writer.name("qP")
    queryParamsAdapter.toJson(writer, value_.queryParams)
    writer.endObject()
  }
}
