/*
 * Reads and writes LegacyAnalyticsEventJson as a JSON object with Moshi. fromJson walks the
 * object's names and matches each against options by its index. It hands each value to the adapter
 * for that field's type and builds the event after the object ends, throwing when gid or eid never
 * appeared. toJson writes the fields in the same order as options. The oDE value goes through the
 * adapter Moshi gives for the ForceToBoolean qualifier, which is read from a marker field.
 */
package com.ixtenix.felis.core.analytics

import com.ixtenix.felis.core.networking.util.ForceToBoolean
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * The adapter that @JsonClass(generateAdapter = true) names (Moshi finds it by this class name);
 * written out as the code generator would, since the build runs no annotation processor.
 */
public class LegacyAnalyticsEventJsonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LegacyAnalyticsEventJson>() {
  /**
   * selectName returns the index in this list, so the when branches 0 to 11 must follow this exact
   * order; adding a field means changing both.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("gid", "eid", "rts", "res", "usid", "data", "p1", "p2", "p3", "p4", "p5", "oDE")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "gid")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "rts")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "data")

  /**
   * Types.getFieldJsonQualifierAnnotations reads the qualifier annotations on
   * forceToBooleanQualifier, so Moshi returns an adapter matching ForceToBoolean rather than the
   * unqualified Boolean one.
   */
  private val forceToBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      Types.getFieldJsonQualifierAnnotations(javaClass, "forceToBooleanQualifier"), "ode")

  @field:ForceToBoolean
  private val forceToBooleanQualifier: Nothing? = null

  override fun toString(): String = "GeneratedJsonAdapter(LegacyAnalyticsEventJson)"

  override fun fromJson(reader: JsonReader): LegacyAnalyticsEventJson {
    var gid: String? = null
    var eid: String? = null
    var rts: Long? = null
    var res: Long? = null
    var usid: Long? = null
    var data: String? = null
    var p1: String? = null
    var p2: String? = null
    var p3: Long? = null
    var p4: Long? = null
    var p5: String? = null
    // Starts as false rather than null, so an event without oDE reads as false instead of failing
    // the way a missing gid does.
    var ode = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for gid throws here at once; a gid that is absent altogether is
        // caught after the loop.
        0 -> gid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gid", "gid", reader)
        1 -> eid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eid", "eid", reader)
        2 -> rts = nullableLongAdapter.fromJson(reader)
        3 -> res = nullableLongAdapter.fromJson(reader)
        4 -> usid = nullableLongAdapter.fromJson(reader)
        5 -> data = nullableStringAdapter.fromJson(reader)
        6 -> p1 = nullableStringAdapter.fromJson(reader)
        7 -> p2 = nullableStringAdapter.fromJson(reader)
        8 -> p3 = nullableLongAdapter.fromJson(reader)
        9 -> p4 = nullableLongAdapter.fromJson(reader)
        10 -> p5 = nullableStringAdapter.fromJson(reader)
        11 -> ode = forceToBooleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ode", "oDE", reader)
        -1 -> {
          // -1 marks a name that is not in options: both the name and its whole value are skipped,
          // so unknown fields do not stop the read.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"gid":"a","eid":"b"} yields gid a and eid b, every Long and String field null, and
    // ode false.
    return LegacyAnalyticsEventJson(
      gid = gid ?: throw Util.missingProperty("gid", "gid", reader),
      eid = eid ?: throw Util.missingProperty("eid", "eid", reader),
      rts = rts, res = res, usid = usid, data = data, p1 = p1, p2 = p2, p3 = p3, p4 = p4, p5 = p5, ode = ode
    )
  }

  override fun toJson(writer: JsonWriter, value: LegacyAnalyticsEventJson?) {
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("gid"); stringAdapter.toJson(writer, value.gid)
    writer.name("eid"); stringAdapter.toJson(writer, value.eid)
    writer.name("rts"); nullableLongAdapter.toJson(writer, value.rts)
    writer.name("res"); nullableLongAdapter.toJson(writer, value.res)
    writer.name("usid"); nullableLongAdapter.toJson(writer, value.usid)
    writer.name("data"); nullableStringAdapter.toJson(writer, value.data)
    writer.name("p1"); nullableStringAdapter.toJson(writer, value.p1)
    writer.name("p2"); nullableStringAdapter.toJson(writer, value.p2)
    writer.name("p3"); nullableLongAdapter.toJson(writer, value.p3)
    writer.name("p4"); nullableLongAdapter.toJson(writer, value.p4)
    writer.name("p5"); nullableStringAdapter.toJson(writer, value.p5)
    // The JSON name is oDE even though the property is ode, matching index 11 in options.
    writer.name("oDE"); forceToBooleanAdapter.toJson(writer, value.ode)
    writer.endObject()
  }
}
