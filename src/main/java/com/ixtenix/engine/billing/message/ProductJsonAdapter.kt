/*
 * Reads and writes Product as a JSON object with keys "id" and "t", matching names by index in
 * options and passing the values to Moshi's String and Int adapters. fromJson collects both fields
 * in any order and skips unknown keys. It builds Product only after the object is fully read, so
 * the type check in Product runs last.
 */
package com.ixtenix.engine.billing.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

// DO NOT MODIFY
class ProductJsonAdapter(moshi: Moshi) : JsonAdapter<Product>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "t")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "typeValue")

    override fun fromJson(reader: JsonReader): Product {
        var productId: String? = null
        var typeValue: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index into options (0 for "id", 1 for "t"), or -1 for any
            // other name.
            when (reader.selectName(options)) {
                0 -> productId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                1 -> typeValue =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeValue", "t",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared throws missingProperty, while an explicit null value throws
        // unexpectedNull above.
        return Product(
                id = productId ?: throw Util.missingProperty("id", "id", reader),
                typeValue = typeValue ?: throw Util.missingProperty("typeValue", "t", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Product?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("t")
        intAdapter.toJson(writer, value_.typeValue)
        writer.endObject()
    }

    override fun toString(): String = buildString(29) {
            append("GeneratedJsonAdapter(").append("Product").append(')') }
}
