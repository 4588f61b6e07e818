/*
 * Maps AppData to and from a JSON object with the keys iPN and cF. Each field has its own String
 * adapter from Moshi. fromJson rejects a null or missing iPN but leaves cF null when it is null or
 * absent. toJson writes both keys in order and passes a null fingerprint to its adapter unchanged.
 */
package com.ixtenix.felis.core.config.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AppDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("iPN", "cF")

    private val installerPackageNameAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "installerPackageName")

    private val certificateFingerprintAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "certificateFingerprint")

    override fun fromJson(reader: JsonReader): AppData {
        var installerPackageName: String? = null
        var certificateFingerprint: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> installerPackageName =
                        installerPackageNameAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("installerPackageName", "iPN", reader)
                // Unlike the iPN branch, there is no null check here, so a JSON null for cF leaves
                // certificateFingerprint null. A later duplicate cF overwrites the earlier value.
                1 -> certificateFingerprint = certificateFingerprintAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped together with their whole value, nested content
                    // included.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only iPN can fail here. For example, {"cF":"ab"} throws missingProperty for
        // installerPackageName, while {"iPN":"p"} yields AppData("p", null).
        return AppData(
            installerPackageName =
            installerPackageName ?:
            throw Util.missingProperty("installerPackageName", "iPN", reader),
            certificateFingerprint = certificateFingerprint
        )
    }

    override fun toJson(writer: JsonWriter, value: AppData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("iPN")
        installerPackageNameAdapter.toJson(writer, value.installerPackageName)
        writer.name("cF")
        certificateFingerprintAdapter.toJson(writer, value.certificateFingerprint)
        writer.endObject()
    }

    /**
     * 29 = 21 for "GeneratedJsonAdapter(" + 7 for "AppData" + 1 for ")".
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("AppData")
        append(')')
    }
}
