package com.ixtenix.felis.core.config.dto

import pi.a0_2
import pi.e0_2
import pi.r_2
import pi.w_2
import qi.b_2
import java.lang.reflect.Constructor

class PrivacyConfigurationDataJsonAdapter(moshi: e0_2) : r_2<PrivacyConfigurationData>() {
    private val options = w_2.a_2.a("sCCO")
    /**
     * Boxed Boolean type, so the adapter can hold a null value.
     */
    private val showCountryCodeOverrideAdapter = moshi.c<Boolean?>(
        Boolean::class.javaObjectType, emptySet(), "showCountryCodeOverride"
    )
    /**
     * Cached after the first lookup; at worst two threads each look it up once.
     */
    @Volatile
    private var constructorRef: Constructor<PrivacyConfigurationData>? = null

    override fun fromJson(reader: w_2): PrivacyConfigurationData {
        // A set bit means the property was not read: -1 has all bits set, and reading "sCCO"
        // clears bit 0, giving -2.
        var mask0 = -1
        reader.c()
        var showCountryCodeOverride: Boolean? = null
        while (reader.k()) {
            when (reader.P(options)) {
                // Unknown name: skip it together with its value
                -1 -> {
                    reader.T()
                    reader.U()
                }
                0 -> {
                    showCountryCodeOverride = showCountryCodeOverrideAdapter.fromJson(reader)
                    mask0 = mask0 and -2
                }
            }
        }
        reader.f()
        // -2 means "sCCO" was present, even as null, so its value is passed directly.
        return if (mask0 == -2) {
            PrivacyConfigurationData(
                showCountryCodeOverride = showCountryCodeOverride,
            )
        } else {
            // Property was absent: use the synthetic constructor so the default value applies
            val localConstructor = constructorRef ?: PrivacyConfigurationData::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                b_2.c
            ).also { constructorRef = it }

            // The mask marks which parameters take their defaults; the last argument is always
            // null.
            localConstructor.newInstance(
                showCountryCodeOverride,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: a0_2, value: PrivacyConfigurationData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.y("sCCO")
        showCountryCodeOverrideAdapter.toJson(writer, value.showCountryCodeOverride)
        writer.g()
    }

    /**
     * Capacity 46 fits "GeneratedJsonAdapter(PrivacyConfigurationData)": 21 + 24 + 1 characters.
     */
    override fun toString() = buildString(46) {
        append("GeneratedJsonAdapter(")
        append("PrivacyConfigurationData")
        append(')')
    }
}
