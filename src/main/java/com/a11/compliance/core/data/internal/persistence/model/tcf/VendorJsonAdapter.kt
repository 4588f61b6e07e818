/*
 * Converts Vendor objects to and from JSON objects with Moshi, using one field adapter per value
 * type obtained from the Moshi instance at construction. Reading walks the object's keys and
 * matches each against a fixed name table. Each value goes into a local, and a bit mask records
 * which of thirteen defaultable constructor parameters were seen. When all thirteen were seen, the
 * primary constructor is called directly; otherwise a reflectively found Kotlin default-arguments
 * constructor is invoked so absent fields take the constructor's defaults. Writing emits all
 * eighteen keys in the same order as the name table.
 */
package com.a11.compliance.core.data.internal.persistence.model.tcf

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("NAME_SHADOWING", "DEPRECATION")
class VendorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Vendor>() {

    /**
     * Order matters: selectName returns a key's position in this table, and fromJson's when
     * branches and mask bits are keyed by those positions, so inserting or reordering names
     * requires renumbering both. "legIntPurposes" is the JSON key for the Vendor property
     * legitimateInterestPurposes.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name", "purposes", "legIntPurposes", "flexiblePurposes", "specialPurposes", "deletedDate", "features", "specialFeatures", "overflow", "cookieMaxAgeSeconds", "usesCookies", "cookieRefresh", "usesNonCookieAccess", "dataRetention", "urls", "dataDeclaration", "deviceStorageDisclosureUrl")

    /**
     * The string argument only labels this adapter in Moshi error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Shared by every List<Int> field, such as purposes, features and dataDeclaration; the boxed
     * Integer type is used because generic type arguments cannot be primitives.
     */
    private val purposesAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "purposes")

    /**
     * Same String type as stringAdapter but typed nullable, so fields read through it accept an
     * explicit JSON null instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "deletedDate")

    private val overflowAdapter: JsonAdapter<Overflow?> = moshi.adapter(Overflow::class.java, emptySet(), "overflow")

    /**
     * Boxed Long, so a null max age stays null rather than becoming 0.
     */
    private val cookieMaxAgeAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "cookieMaxAgeSeconds")

    /**
     * One adapter serves usesCookies, cookieRefresh and usesNonCookieAccess, all nullable.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "usesCookies")

    private val dataRetentionAdapter: JsonAdapter<DataRetention?> = moshi.adapter(DataRetention::class.java, emptySet(), "dataRetention")

    private val urlsAdapter: JsonAdapter<List<Url>> = moshi.adapter(Types.newParameterizedType(List::class.java, Url::class.java), emptySet(), "urls")

    /**
     * Filled on the first read that needs the default-arguments constructor; volatile so a
     * constructor stored by one thread is visible to others, and concurrent first reads only
     * repeat the reflective lookup.
     */
    @Volatile
    private var constructorCache: Constructor<Vendor>? = null

    /**
     * 28 is the exact length of the returned text, so the builder never grows.
     */
    override fun toString(): String = buildString(28) { append("GeneratedJsonAdapter(Vendor)") }
    /**
     * Throws through Util when id or name is absent or null, or when a non-null list field holds
     * JSON null; unknown keys are ignored.
     */
    override fun fromJson(reader: JsonReader): Vendor {
        reader.beginObject()
        // Each local stays null until its key appears; a repeated key overwrites the earlier
        // value.
        var intOrNull: Int? = null
        var stringOrNull: String? = null
        var listOrNull: List<Int>? = null
        var listOrNull2: List<Int>? = null
        var listOrNull3: List<Int>? = null
        var listOrNull4: List<Int>? = null
        var stringOrNull3: String? = null
        var listOrNull5: List<Int>? = null
        var listOrNull6: List<Int>? = null
        var overflowOrNull: Overflow? = null
        var longOrNull: Long? = null
        var boolOrNull: Boolean? = null
        var boolOrNull2: Boolean? = null
        var boolOrNull3: Boolean? = null
        var dataRetentionOrNull: DataRetention? = null
        var listOrNull7: List<Url>? = null
        var listOrNull8: List<Int>? = null
        var stringOrNull4: String? = null
        // Each cleared bit marks a constructor parameter read from JSON; set bits take their defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown name must be skipped together with its value, or the reader would
                    // be out of step for the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    intOrNull = intAdapter.fromJson(reader)
                    // unexpectedNull reports a key present with a JSON null, unlike
                    // missingProperty below, which reports a key that never appeared.
                    intOrNull ?: throw Util.unexpectedNull("id", "id", reader)
                }

                1 -> {
                    stringOrNull = stringAdapter.fromJson(reader)
                    stringOrNull ?: throw Util.unexpectedNull("name", "name", reader)
                }

                2 -> {
                    listOrNull = purposesAdapter.fromJson(reader)
                    listOrNull ?: throw Util.unexpectedNull("purposes", "purposes", reader)
                    // Bit n belongs to constructor parameter n: purposes, parameter 2, clears 4 =
                    // 1 shl 2, and dataDeclaration, parameter 16, clears 65536 = 1 shl 16.
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    listOrNull2 = purposesAdapter.fromJson(reader)
                    listOrNull2 ?: throw Util.unexpectedNull("legitimateInterestPurposes", "legIntPurposes", reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    listOrNull3 = purposesAdapter.fromJson(reader)
                    listOrNull3 ?: throw Util.unexpectedNull("flexiblePurposes", "flexiblePurposes", reader)
                    mask0 = mask0 and 16.inv()
                }

                5 -> {
                    listOrNull4 = purposesAdapter.fromJson(reader)
                    listOrNull4 ?: throw Util.unexpectedNull("specialPurposes", "specialPurposes", reader)
                    mask0 = mask0 and 32.inv()
                }

                6 -> {
                    // A null here is accepted and still counts as supplied, so the constructor
                    // receives null rather than its default.
                    stringOrNull3 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }

                7 -> {
                    listOrNull5 = purposesAdapter.fromJson(reader)
                    listOrNull5 ?: throw Util.unexpectedNull("features", "features", reader)
                    mask0 = mask0 and 128.inv()
                }

                8 -> {
                    listOrNull6 = purposesAdapter.fromJson(reader)
                    listOrNull6 ?: throw Util.unexpectedNull("specialFeatures", "specialFeatures", reader)
                    mask0 = mask0 and 256.inv()
                }

                9 -> {
                    overflowOrNull = overflowAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }

                10 -> {
                    longOrNull = cookieMaxAgeAdapter.fromJson(reader)
                    mask0 = mask0 and 1024.inv()
                }

                // These three keys clear no mask bit, so the mask does not record whether they
                // were present.
                11 -> boolOrNull = booleanAdapter.fromJson(reader)

                12 -> boolOrNull2 = booleanAdapter.fromJson(reader)

                13 -> boolOrNull3 = booleanAdapter.fromJson(reader)

                14 -> {
                    dataRetentionOrNull = dataRetentionAdapter.fromJson(reader)
                    mask0 = mask0 and 16384.inv()
                }

                15 -> {
                    listOrNull7 = urlsAdapter.fromJson(reader)
                    listOrNull7 ?: throw Util.unexpectedNull("urls", "urls", reader)
                    mask0 = mask0 and 32768.inv()
                }

                16 -> {
                    listOrNull8 = purposesAdapter.fromJson(reader)
                    listOrNull8 ?: throw Util.unexpectedNull("dataDeclaration", "dataDeclaration", reader)
                    mask0 = mask0 and 65536.inv()
                }

                17 -> {
                    stringOrNull4 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 131072.inv()
                }
            }
        }
        reader.endObject()
        // -247805 is -1 with bits 2–10 and 14–17 cleared: 4+8+…+1024 = 2044, plus
        // 16384+32768+65536+131072 = 245760, totalling 247804, so every tracked field was read.
        // Any other value means at least one was absent and defaults are needed.
        if (mask0 != -247805) {
            val mask1 = mask0
            // The parameter types mirror Vendor's constructor order, followed by the Int mask and
            // the marker type Kotlin adds to its synthetic default-arguments constructor; any
            // mismatch makes getDeclaredConstructor throw NoSuchMethodException.
            val localConstructor = constructorCache ?: Vendor::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                List::class.java,
                List::class.java,
                List::class.java,
                List::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                Overflow::class.java,
                Long::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                DataRetention::class.java,
                List::class.java,
                List::class.java,
                String::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorCache = it }
            // id and name have no mask bits, so their absence is checked explicitly before
            // construction.
            intOrNull ?: throw Util.missingProperty("id", "id", reader)
            stringOrNull ?: throw Util.missingProperty("name", "name", reader)
            // The trailing null fills the marker parameter; arguments whose mask bit is still set
            // are replaced by the constructor's defaults.
            return localConstructor.newInstance(
                intOrNull,
                stringOrNull,
                listOrNull,
                listOrNull2,
                listOrNull3,
                listOrNull4,
                stringOrNull3,
                listOrNull5,
                listOrNull6,
                overflowOrNull,
                longOrNull,
                boolOrNull,
                boolOrNull2,
                boolOrNull3,
                dataRetentionOrNull,
                listOrNull7,
                listOrNull8,
                stringOrNull4,
                mask1,
                null,
            )
        } else {
            intOrNull ?: throw Util.missingProperty("id", "id", reader)
            stringOrNull ?: throw Util.missingProperty("name", "name", reader)
            // These casts cannot fail: this branch runs only when every tracked bit was cleared,
            // and each list's bit is cleared only after its null check passed.
            return Vendor(intOrNull, stringOrNull, listOrNull as List<Int>, listOrNull2 as List<Int>, listOrNull3 as List<Int>, listOrNull4 as List<Int>, stringOrNull3, listOrNull5 as List<Int>, listOrNull6 as List<Int>, overflowOrNull, longOrNull, boolOrNull, boolOrNull2, boolOrNull3, dataRetentionOrNull, listOrNull7 as List<Url>, listOrNull8 as List<Int>, stringOrNull4)
        }
    }

    override fun toJson(writer: JsonWriter, value: Vendor?) {
        // Only non-null values are accepted; the message points callers to nullSafe().
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Keys are written unconditionally in table order; whether null property values appear in
        // the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("purposes")
        purposesAdapter.toJson(writer, value.purposes)
        writer.name("legIntPurposes")
        // Written under legIntPurposes, the same key fromJson reads, so output round-trips.
        purposesAdapter.toJson(writer, value.legitimateInterestPurposes)
        writer.name("flexiblePurposes")
        purposesAdapter.toJson(writer, value.flexiblePurposes)
        writer.name("specialPurposes")
        purposesAdapter.toJson(writer, value.specialPurposes)
        writer.name("deletedDate")
        nullableStringAdapter.toJson(writer, value.deletedDate)
        writer.name("features")
        purposesAdapter.toJson(writer, value.features)
        writer.name("specialFeatures")
        purposesAdapter.toJson(writer, value.specialFeatures)
        writer.name("overflow")
        overflowAdapter.toJson(writer, value.overflow)
        writer.name("cookieMaxAgeSeconds")
        cookieMaxAgeAdapter.toJson(writer, value.cookieMaxAgeSeconds)
        writer.name("usesCookies")
        booleanAdapter.toJson(writer, value.usesCookies)
        writer.name("cookieRefresh")
        booleanAdapter.toJson(writer, value.cookieRefresh)
        writer.name("usesNonCookieAccess")
        booleanAdapter.toJson(writer, value.usesNonCookieAccess)
        writer.name("dataRetention")
        dataRetentionAdapter.toJson(writer, value.dataRetention)
        writer.name("urls")
        urlsAdapter.toJson(writer, value.urls)
        writer.name("dataDeclaration")
        purposesAdapter.toJson(writer, value.dataDeclaration)
        writer.name("deviceStorageDisclosureUrl")
        nullableStringAdapter.toJson(writer, value.deviceStorageDisclosureUrl)
        writer.endObject()
    }
}
