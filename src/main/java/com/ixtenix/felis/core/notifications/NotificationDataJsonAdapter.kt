/*
 * Converts NotificationData to and from JSON objects with Moshi. fromJson reads keys by index from
 * a fixed name table into locals and clears a mask bit for each defaulted property found, skipping
 * unknown keys. playSound has no default and no mask bit, so it must be present and non-null. When
 * all seven defaulted keys were seen the plain constructor is used; otherwise Kotlin's
 * default-argument constructor is called reflectively with the mask. toJson writes all eight names
 * in declaration order.
 */
package com.ixtenix.felis.core.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NotificationData>() {

    /**
     * Each name's position is both the selectName index and its mask bit, except playSound at 3,
     * whose bit is never cleared.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "text", "fireTime",
            "playSound", "internalId", "title", "icon", "appLaunchedViaNotification")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "fireTime")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
            emptySet(), "playSound")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(), "internalId")

    @Volatile
    private var constructorRef: Constructor<NotificationData>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("NotificationData")
        append(')')
    }

    override fun fromJson(reader: JsonReader): NotificationData {


        var id: String? = null
        var text: String? = null
        var fireTime: Long? = null
        var playSound: Boolean? = null
        var internalId: Int? = 0
        var title: String? = null
        var icon: String? = null
        var appLaunchedViaNotification: Long? = null

        // A set bit means the property keeps its default. Bit 3 (playSound) stays set, since that
        // parameter has no default.
        var mask0 = -1

	    reader.beginObject()
	    while (reader.hasNext()) {
	        when (reader.selectName(options)) {
	            0 -> {
	                id = stringAdapter.fromJson(reader)
	                mask0 = mask0 and 1.inv()
	            }
	            1 -> {
	                text = stringAdapter.fromJson(reader)
	                mask0 = mask0 and 2.inv()
	            }
	            2 -> {
	                fireTime = longAdapter.fromJson(reader)
	                mask0 = mask0 and 4.inv()
	            }
	            3 -> {
	                playSound = booleanAdapter.fromJson(reader)
	                // An explicit null is rejected here; a missing key is caught later by
	                // missingProperty when the object is built.
	                if (playSound == null) {
	                    throw Util.unexpectedNull("playSound", "playSound", reader)
	                }
	            }
	            4 -> {
	                internalId = intAdapter.fromJson(reader)
	                // internalId falls back to 0 when absent, but an explicit null is an error.
	                if (internalId == null) {
	                    throw Util.unexpectedNull("internalId", "internalId", reader)
	                }
	                mask0 = mask0 and 0x10.inv()
	            }
	            5 -> {
	                title = stringAdapter.fromJson(reader)
	                mask0 = mask0 and 0x20.inv()
	            }
	            6 -> {
	                icon = stringAdapter.fromJson(reader)
	                mask0 = mask0 and 0x40.inv()
	            }
	            7 -> {
	                appLaunchedViaNotification = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
            }
	            -1 -> {
	                // Unknown name, skip it.
	                reader.skipName()
	                // selectName left the unknown name unread, so both the name and its value are
	                // skipped.
	                reader.skipValue()
	            }
	        }
	    }
	    reader.endObject()
        // 247 is bits 0 to 7 without bit 3, so 247.inv() means every defaulted key was seen.
        // Example: all keys but icon leaves bit 6 set, giving mask0 = 183.inv(), so the reflective
        // path runs.
        return if (mask0 == 247.inv()) {
	        @Suppress("UNCHECKED_CAST")
	        NotificationData(
	            id = id,
	            text = text,
	            fireTime = fireTime,
	            playSound = playSound ?: throw Util.missingProperty("playSound", "playSound", reader),
	            internalId = internalId!!,
	            title = title,
	            icon = icon,
	            appLaunchedViaNotification = appLaunchedViaNotification
	        )
        } else {
	        // Signature of the Kotlin defaults constructor: the eight properties, one Int mask,
	        // then DefaultConstructorMarker.
	        val localConstructor: Constructor<NotificationData> = this.constructorRef ?:
	            NotificationData::class.java.getDeclaredConstructor(
	            String::class.java, String::class.java, Long::class.javaObjectType,
	            Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
	            String::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType!!,
	            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
	            this.constructorRef = it
	            }
	        // playSound is checked again because this path needs it too; mask0 selects the
	        // defaults and the final null fills the marker slot.
	        localConstructor.newInstance(
	            id,
	            text,
	            fireTime,
	            playSound ?: throw Util.missingProperty("playSound", "playSound", reader),
	            internalId,
	            title,
	            icon,
	            appLaunchedViaNotification,
	            mask0,    // Constructor markers.
	            null)
		}
}

    /**
     * A non-null value is required; JSON null can only be written through a nullSafe() wrapper.
     */
    override fun toJson(writer: JsonWriter, value: NotificationData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("fireTime")
        longAdapter.toJson(writer, value.fireTime)
        writer.name("playSound")
        booleanAdapter.toJson(writer, value.playSound)
        writer.name("internalId")
        intAdapter.toJson(writer, value.internalId)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("icon")
        stringAdapter.toJson(writer, value.icon)
        writer.name("appLaunchedViaNotification")
        longAdapter.toJson(writer, value.appLaunchedViaNotification)
        writer.endObject()
    }
}
