/*
 * Converts LayoutSetting to and from a compact JSON object whose keys uT, pP and mPs carry
 * unitType, priorityPlan and maxPositions. Each field goes through a Moshi adapter built once in
 * the constructor from the supplied Moshi instance. fromJson gathers values into local nullable
 * variables while scanning the object, then checks the required ones before building the result.
 * toJson writes the three keys in a fixed order.
 */
package com.ixtenix.felis.core.config.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

public class LayoutSettingJsonAdapter(moshi: Moshi) : JsonAdapter<LayoutSetting>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches 0, 1 and
   * 2 depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uT", "pP", "mPs")

  private val unitTypeAdapter: JsonAdapter<LayoutUnitType> = moshi.adapter(LayoutUnitType::class.java,
      emptySet(), "unitType")

  private val priorityPlanAdapter: JsonAdapter<List<PriorityPlan>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PriorityPlan::class.java), emptySet(),
      "priorityPlan")

  private val maxPositionsAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "maxPositions")

  @Suppress("NULLABLE_PROPERTY_TYPE")
  public override fun fromJson(reader: JsonReader): LayoutSetting {
    var unitType: LayoutUnitType? = null
    var priorityPlan: List<PriorityPlan>? = null
    var maxPositions: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may arrive in any order, and a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          unitType = unitTypeAdapter.fromJson(reader) ?: throw unexpectedNull("unitType", "uT",
              reader)
        }
        1 -> {
          priorityPlan = priorityPlanAdapter.fromJson(reader) ?: throw unexpectedNull("priorityPlan",
              "pP", reader)
        }
        2 -> {
          // No null check is made here, so an explicit null and an absent mPs both leave
          // maxPositions null.
          maxPositions = maxPositionsAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // A missing uT or pP throws missingProperty here, only after the whole object has been
    // consumed.
    return LayoutSetting(
        unitType = unitType ?: throw missingProperty("unitType", "uT", reader),
        priorityPlan = priorityPlan ?: throw missingProperty("priorityPlan", "pP", reader),
        maxPositions = maxPositions
    )
  }

  public override fun toJson(writer: JsonWriter, value_: LayoutSetting?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uT")
    unitTypeAdapter.toJson(writer, value_.unitType)
    writer.name("pP")
    priorityPlanAdapter.toJson(writer, value_.priorityPlan)
    writer.name("mPs")
    maxPositionsAdapter.toJson(writer, value_.maxPositions)
    writer.endObject()
  }

  /**
   * Capacity 35 is the exact length of the text built: 21 characters of prefix, 13 of
   * LayoutSetting and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LayoutSetting").append(')') }
}
