/*
 * Reads and writes PurchaseVerificationDataImpl as a JSON object with keys iV and pP, passing each
 * value to an adapter obtained from Moshi. Reading tracks in a bit mask whether pP appeared,
 * because purchasePrice has a Kotlin default. When pP was read, the normal constructor is called.
 * Otherwise a reflected constructor that takes the mask is used, so the default applies. That
 * constructor is looked up once and cached, and writing always emits both keys.
 */
package com.ixtenix.felis.billing.core.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PurchaseVerificationDataImplJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PurchaseVerificationDataImpl>() {

    /**
     * Index order matters: selectName returns 0 for iV and 1 for pP, matching the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("iV", "pP")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isValid")

    private val purchasePriceAdapter: JsonAdapter<PurchasePriceImpl?> =
            moshi.adapter(PurchasePriceImpl::class.java, emptySet(), "purchasePrice")

    @Volatile
    private var constructorRef: Constructor<PurchaseVerificationDataImpl>? = null

    override fun fromJson(reader: JsonReader): PurchaseVerificationDataImpl? {
        var result: Boolean? = null
        var result1: PurchasePriceImpl? = null
        // All bits start set, meaning every defaulted parameter is still missing; bit 1 (value 2)
        // stands for purchasePrice.
        var seen0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
             when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    result = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isValid", "iV", reader)
                }

                1 -> {
                    result1 = this.purchasePriceAdapter.fromJson(reader)

                    // Clears bit 1 even when pP is an explicit null, so -1 becomes -3 and the
                    // direct constructor is used.
                    seen0 = seen0 and -3
                }

            }
        }
        reader.endObject()
        // Example: {"iV":true} leaves seen0 at -1 and takes the reflected path, which gives
        // purchasePrice its null default.
        if (seen0 == -3) {
            return PurchaseVerificationDataImpl(
                    isValid = result ?: throw Util.missingProperty("isValid", "iV", reader),
                    purchasePrice = result1
            )
        }
        val localConstructor: Constructor<PurchaseVerificationDataImpl>? = this.constructorRef
                ?: PurchaseVerificationDataImpl::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    PurchasePriceImpl::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        return localConstructor!!.newInstance(
                result ?: throw Util.missingProperty("isValid", "iV", reader), // isValid
                result1, // purchasePrice
                seen0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: PurchaseVerificationDataImpl?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("iV")
        booleanAdapter.toJson(writer, value.isValid)
        writer.name("pP")
        this.purchasePriceAdapter.toJson(writer, value.purchasePrice)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(50) {
           append("GeneratedJsonAdapter(")
           append("PurchaseVerificationDataImpl")
           append(')')
        }
    }
}
