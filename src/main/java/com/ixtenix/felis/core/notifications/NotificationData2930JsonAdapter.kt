/*
 * Converts NotificationData2930 to and from JSON objects with Moshi, sharing one Int, String and
 * Long adapter across properties. fromJson matches each key by index against a fixed name table,
 * stores the value in a local and clears that property's mask bit, skipping unknown keys. When all
 * eleven keys were seen it calls the plain constructor; otherwise it reflectively calls Kotlin's
 * default-argument constructor with the mask so absent properties get their defaults. toJson
 * writes every name in declaration order.
 */
package com.ixtenix.felis.core.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationData2930JsonAdapter(
	moshi: Moshi
) : JsonAdapter<NotificationData2930>() {
	/**
	 * Each name's position is both the selectName index handled in fromJson and its bit in the
	 * mask, so the order must match both.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("id", "title",
	        "body", "fireTime", "expTs", "altId", "icon", "sound", "reward",
	        "appLaunchedViaNotification", "notificationType")

	private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
	        emptySet(), "id")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
	        "title")

	private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType,
	        emptySet(), "fireTime")

	@Volatile
	private var constructorRef: Constructor<NotificationData2930>? = null

	override fun toString(): String = buildString(42) {
		append("GeneratedJsonAdapter(").append("NotificationData2930")
		append(')')
	}

	override fun fromJson(reader: JsonReader): NotificationData2930 {
		var id: Int? = 0


		var title: String? = null
		var body: String? = null
		var fireTime: Long? = null
		var expTs: Long? = null
		var altId: String? = null
		var icon: String? = null
		var sound: String? = null
		var reward: String? = null
		var appLaunchedViaNotification: Long? = null
		var notificationType: String? = null

		// A set bit means the key was absent and its default applies. Example: with only id and
		// title present, -1 and 1.inv() and 2.inv() gives 3.inv().
		var mask = -1

	reader.beginObject()
	while (reader.hasNext()) {
	    when (reader.selectName(options)) {
	        0 -> {
	            id = intAdapter.fromJson(reader)
	            // An explicit JSON null for id is an error rather than a fallback to its default.
	            if (id == null) {
	                throw Util.unexpectedNull("id", "id", reader)
	            }
	            mask = mask and 1.inv()
	        }
	        1 -> {
	            title = stringAdapter.fromJson(reader)
	            mask = mask and 2.inv()
	        }
	        2 -> {
	            body = stringAdapter.fromJson(reader)
	            mask = mask and 4.inv()
	        }
	        3 -> {
	            fireTime = longAdapter.fromJson(reader)
	            mask = mask and 8.inv()
	        }
	        4 -> {
	            expTs = longAdapter.fromJson(reader)
	            mask = mask and 0x10.inv()
	        }
	        5 -> {
	            altId = stringAdapter.fromJson(reader)
	            mask = mask and 0x20.inv()
	        }
	        6 -> {
	            icon = stringAdapter.fromJson(reader)
	            mask = mask and 0x40.inv()
	        }
	        7 -> {
	            sound = stringAdapter.fromJson(reader)
	            mask = mask and 0x80.inv()
	        }
	        8 -> {
	            reward = stringAdapter.fromJson(reader)
	            mask = mask and 0x100.inv()
	        }
	        9 -> {
	            appLaunchedViaNotification = longAdapter.fromJson(reader)
	            mask = mask and 0x200.inv()
	        }
	        10 -> {
	            notificationType = stringAdapter.fromJson(reader)
	            mask = mask and 0x400.inv()
	        }

	        -1 -> {
	            // Unknown name, skip it.
	            reader.skipName()
	            // selectName consumes nothing when it returns -1, so both the name and its value
	            // are skipped to reach the next key.
	            reader.skipValue()
	        }
	    }
	}
	reader.endObject()
	// 2047.inv() means bits 0 to 10 are all clear, so every key appeared and no defaults are
	// needed; the 3.inv() example takes the else branch.
	return if (mask == 2047.inv()) {
	    @Suppress("UNCHECKED_CAST")
	    NotificationData2930(
	        id = id!!,
	        title = title,
	        body = body,
	        fireTime = fireTime,
	        expTs = expTs,
	        altId = altId,
	        icon = icon,
	        sound = sound,
	        reward = reward,
	        appLaunchedViaNotification = appLaunchedViaNotification,
	        notificationType = notificationType
	    )
	} else {
	    // Parameters mirror the defaults constructor: the eleven properties, an Int mask, then
	    // DefaultConstructorMarker.
	    val localConstructor: Constructor<NotificationData2930> = this.constructorRef ?:
	        NotificationData2930::class.java.getDeclaredConstructor(
	        Int::class.javaPrimitiveType, String::class.java, String::class.java,
	       Long::class.javaObjectType, Long::class.javaObjectType, String::class.java,
	        String::class.java, String::class.java, String::class.java,
	        Long::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType!!,
	        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
	        this.constructorRef = it
	    }
	    // Arguments whose mask bit is still set are replaced by their defaults; the final null
	    // fills the marker slot.
	    localConstructor.newInstance(
	        id,
	        title,
	        body,
	        fireTime,
	        expTs,
	        altId,
	        icon,
	        sound,
	        reward,
	        appLaunchedViaNotification,
	        notificationType,
	        mask,    // Constructor markers.
	        null)
		}
	}
        /**
         * A null value throws; wrapping the adapter with nullSafe() writes JSON null instead.
         */
        override fun toJson(writer: JsonWriter, value: NotificationData2930?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("body")
        stringAdapter.toJson(writer, value.body)
        writer.name("fireTime")
        longAdapter.toJson(writer, value.fireTime)
        writer.name("expTs")
        longAdapter.toJson(writer, value.expTs)
        writer.name("altId")
        stringAdapter.toJson(writer, value.altId)
        writer.name("icon")
        stringAdapter.toJson(writer, value.icon)
        writer.name("sound")
        stringAdapter.toJson(writer, value.sound)
        writer.name("reward")
        stringAdapter.toJson(writer, value.reward)
        writer.name("appLaunchedViaNotification")
        longAdapter.toJson(writer, value.appLaunchedViaNotification)
        writer.name("notificationType")
        stringAdapter.toJson(writer, value.notificationType)
        writer.endObject()
    }
}
