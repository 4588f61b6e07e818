/*
 * Converts BackupObject to and from a JSON object with the keys localFile and sharedPreferences,
 * handing each value to an adapter taken from the supplied Moshi instance. Reading records which
 * keys appeared in a bit mask. If both keys appeared it calls the plain constructor; otherwise it
 * calls a reflective constructor that fills in the declared defaults. Writing always emits both
 * keys in a fixed order.
 */
package com.ixtenix.felis.backup

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BackupObjectJsonAdapter(moshi: Moshi) : JsonAdapter<BackupObject>() {
    private val options: JsonReader.Options = JsonReader.Options.of("localFile", "sharedPreferences")
    private val nullableLocalFileAdapter: JsonAdapter<FileBackupObject?> =
        moshi.adapter<FileBackupObject?>(FileBackupObject::class.java, emptySet(), "localFile")
    private val nullableSharedPrefsAdapter: JsonAdapter<SharedPrefsBackupObject?> =
        moshi.adapter<SharedPrefsBackupObject?>(SharedPrefsBackupObject::class.java, emptySet(),
            "sharedPreferences")

    /**
     * Looked up on the first read that lacks a key and reused afterwards; volatile so other
     * threads see the cached reference.
     */
    @Volatile
    private var constructorRef: Constructor<BackupObject>? = null


    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("BackupObject").append(')')
    }

    override fun fromJson(reader: JsonReader): BackupObject {
        var localFile: FileBackupObject? = null
        var sharedPreferences: SharedPrefsBackupObject? = null
        // Starts with every bit set, and each key read clears its bit, so an explicit JSON null
        // still counts as present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localFile = nullableLocalFileAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    sharedPreferences = nullableSharedPrefsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }

                -1 -> {
                    // selectName returns -1 without consuming an unknown name, so both the name
                    // and its value must be skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xfffffffc means bits 0 and 1 are both cleared. For {"localFile":{...}} alone, mask0 is
        // 0xfffffffe, so the else branch runs.
        return if (mask0 == 0xfffffffc.toInt()) {
            BackupObject(
                localFile = localFile,
                sharedPreferences = sharedPreferences,
            )
        } else {
            // Kotlin's default-argument constructor: a set bit in the mask selects the declared
            // default for that parameter, and the trailing marker slot is passed as null.
            val localConstructor: Constructor<BackupObject> = this.constructorRef ?:
            BackupObject::class.java.getDeclaredConstructor(
                FileBackupObject::class.java,
                SharedPrefsBackupObject::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            localConstructor.newInstance(
                localFile,
                sharedPreferences,
                mask0,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: BackupObject?
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("localFile")
        nullableLocalFileAdapter.toJson(writer, value.localFile)
        writer.name("sharedPreferences")
        nullableSharedPrefsAdapter.toJson(writer, value.sharedPreferences)
        writer.endObject()
    }
}
