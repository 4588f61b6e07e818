package com.a11.compliance.core.data.internal.persistence.model

import java.lang.reflect.Constructor
import pi.a0_2
import pi.e0_2
import pi.r_2
import pi.w_2
import qi.b_2

internal class PreferenceCollectorDataJsonAdapter(moshi: e0_2) :
    r_2<PreferenceCollectorData>() {
    private val options: w_2.a_2 = w_2.a_2.a("t", "p", "rT", "failReason")

    /**
     * Shared by preferenceCollectorId and failReason.
     */
    private val stringAdapter: r_2<String?> =
        moshi.c(String::class.java, emptySet(), "preferenceCollectorId")

    private val payloadAdapter: r_2<PreferenceCollectorPayload?> =
        moshi.c(PreferenceCollectorPayload::class.java, emptySet(), "payload")

    private val returnTypeAdapter: r_2<ReturnType?> =
        moshi.c(ReturnType::class.java, emptySet(), "returnType")

    @Volatile
    private var constructorRef: Constructor<PreferenceCollectorData>? = null

    override fun fromJson(reader: w_2): PreferenceCollectorData {
        var preferenceCollectorId: String? = null
        var payload: PreferenceCollectorPayload? = null
        var returnType: ReturnType? = null
        var failReason: String? = null
        // Starts with every bit set, and each key read clears its own bit (t=1, p=2, rT=4,
        // failReason=8), even when its value is null.
        var mask = -1
        reader.c()
        while (reader.k()) {
            when (reader.P(options)) {
                -1 -> {
                    reader.T()
                    reader.U()
                }

                0 -> {
                    preferenceCollectorId = stringAdapter.fromJson(reader)
                    mask = mask and 0x00000001.inv()
                }

                1 -> {
                    payload = payloadAdapter.fromJson(reader)
                    mask = mask and 0x00000002.inv()
                }

                2 -> {
                    returnType = returnTypeAdapter.fromJson(reader)
                    mask = mask and 0x00000004.inv()
                }

                3 -> {
                    failReason = stringAdapter.fromJson(reader)
                    mask = mask and 0x00000008.inv()
                }
            }
        }
        reader.f()
        // Every property was read, so no default values are needed.
        if (mask == 0xfffffff0.toInt()) {
            return PreferenceCollectorData(
                preferenceCollectorId = preferenceCollectorId,
                payload = payload,
                returnType = returnType,
                failReason = failReason
            )
        } else {
            // Looked up once and cached. Concurrent callers may each do the lookup, and @Volatile
            // lets other threads see the stored constructor.
            val localConstructor = constructorRef ?: PreferenceCollectorData::class.java.getDeclaredConstructor(
                String::class.java,
                PreferenceCollectorPayload::class.java,
                ReturnType::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                b_2.c
            ).also { constructorRef = it }
            return localConstructor.newInstance(
                preferenceCollectorId,
                payload,
                returnType,
                failReason,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: a0_2, value: PreferenceCollectorData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        // Each property goes to its adapter even when it is null, in the same order as the options
        // list.
        writer.y("t")
        stringAdapter.toJson(writer, value.preferenceCollectorId)
        writer.y("p")
        payloadAdapter.toJson(writer, value.payload)
        writer.y("rT")
        returnTypeAdapter.toJson(writer, value.returnType)
        writer.y("failReason")
        stringAdapter.toJson(writer, value.failReason)
        writer.g()
    }

    override fun toString(): String {
        return buildString(45) { append("GeneratedJsonAdapter(PreferenceCollectorData)") }
    }
}
