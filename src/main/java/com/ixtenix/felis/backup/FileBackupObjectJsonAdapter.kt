/*
 * Reads and writes FileBackupObject as a JSON object in which originName is required and non-null
 * and renameTo is optional. Unknown keys are skipped, and a repeated key keeps its last value.
 */
package com.ixtenix.felis.backup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FileBackupObjectJsonAdapter(moshi: Moshi) : JsonAdapter<FileBackupObject>() {
    private val options: JsonReader.Options = JsonReader.Options.of("originName", "renameTo")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "originName")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "renameTo")


    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("FileBackupObject").append(')')
    }

    override fun fromJson(reader: JsonReader): FileBackupObject {
        var originName: String? = null
        var renameTo: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for originName fails here with unexpectedNull, before the
                // missing-key check below.
                0 -> originName = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("originName", "originName", reader)

                1 -> renameTo = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName does not consume unknown names, so the name and its value are
                    // both skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent originName throws missingProperty, while an absent renameTo stays null, so
        // {"originName":"a"} yields FileBackupObject("a", null).
        return FileBackupObject(
            originName = originName ?: throw Util.missingProperty("originName", "originName", reader),
            renameTo = renameTo,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: FileBackupObject?
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both names are always written in this order, and a null renameTo is passed to the
        // nullable string adapter.
        writer.name("originName")
        stringAdapter.toJson(writer, value.originName)
        writer.name("renameTo")
        nullableStringAdapter.toJson(writer, value.renameTo)
        writer.endObject()
    }
}
