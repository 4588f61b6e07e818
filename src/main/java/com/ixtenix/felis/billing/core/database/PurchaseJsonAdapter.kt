/*
 * Converts a Purchase to and from a compact JSON object keyed by short codes such as pId and prS,
 * using one Moshi adapter per field type. fromJson walks the object once, stores each known key in
 * a local, skips unknown keys, and then chooses the plain constructor or the default-arguments
 * constructor depending on whether id was seen. toJson writes all ten keys in the order of
 * options. The only mutable state kept between calls is the constructor cached on first use.
 */
package com.ixtenix.felis.billing.core.database

import app.billing.db.ProcessorState
import app.billing.db.VerificationState
import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

internal class PurchaseJsonAdapter(moshi: Moshi) : JsonAdapter<Purchase>() {

    /**
     * selectName returns a key's position in this list, so this order fixes the numbers matched in
     * fromJson; a key not listed gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "pId",
            "tId",
            "t",
            "p",
            "prS",
            "vS",
            "vD",
            "iP",
            "c"
    )

    /**
     * Primitive long adapter; id is the only field with a default, and toJson fills it from rowId.
     */
    private val idAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")
    /**
     * Non-null string adapter, used for both productId and token.
     */
    private val productIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "productId")
    /**
     * Shared by the three nullable strings: transactionId, payload and custom.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "transactionId")
    private val processorStateAdapter: JsonAdapter<ProcessorState> = moshi.adapter(ProcessorState::class.java, emptySet(), "processorState")
    private val verificationStateAdapter: JsonAdapter<VerificationState> = moshi.adapter(VerificationState::class.java, emptySet(), "verificationState")
    private val verificationDataAdapter: JsonAdapter<PurchaseVerificationDataImpl?> = moshi.adapter(PurchaseVerificationDataImpl::class.java, emptySet(), "verificationData")
    private val isPromotionalAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isPromotional")

    /**
     * Caches the constructor found by reflection; Volatile makes a reference written by one thread
     * visible to others, and threads racing on first use only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Purchase>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(Purchase)"
    }

    override fun fromJson(reader: JsonReader): Purchase {
        // Each set bit marks a parameter left to its default; only bit 0, for id, is ever cleared,
        // so the mask is -1 when id was absent and -2 when it was read.
        var _mask0 = -1
        // Starts at 0L so the !! below holds; when id is defaulted this value is passed but
        // ignored.
        var id: Long? = 0L
        var productId: String? = null
        var transactionId: String? = null
        var token: String? = null
        var payload: String? = null
        var processorState: ProcessorState? = null
        var verificationState: VerificationState? = null
        var verificationData: PurchaseVerificationDataImpl? = null
        var isPromotional: Boolean? = null
        var custom: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for id is rejected; only a missing key leads to the
                    // default.
                    id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    // -1 has every bit set, and and with -2 clears just bit 0, giving -2.
                    _mask0 = _mask0 and -2
                }

                1 -> productId = productIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId", "pId", reader)

                2 -> transactionId = nullableStringAdapter.fromJson(reader)

                // token reuses the non-null string adapter, so a null token fails here instead of
                // being stored.
                3 -> token = productIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "t", reader)

                4 -> payload = nullableStringAdapter.fromJson(reader)

                5 -> processorState = processorStateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("processorState", "prS", reader)

                6 -> verificationState = verificationStateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("verificationState", "vS", reader)

                7 -> verificationData = verificationDataAdapter.fromJson(reader)

                8 -> isPromotional = isPromotionalAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isPromotional", "iP", reader)

                9 -> custom = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown keys are consumed together with their values so the reader stays on
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // When "id" was absent, the synthetic constructor fills in its default from the mask
        return if (_mask0 == -2) {
            // Reached when id was read, so every argument is known and the normal constructor is
            // called; a required field still null here was never present and is reported by
            // missingProperty, unlike the unexpectedNull thrown for an explicit null.
            @Suppress("UNCHECKED_CAST")
            Purchase(
                    id!!,
                    productId ?: throw Util.missingProperty("productId", "pId", reader),
                    transactionId,
                    token ?: throw Util.missingProperty("token", "t", reader),
                    payload,
                    processorState ?: throw Util.missingProperty("processorState", "prS", reader),
                    verificationState ?: throw Util.missingProperty("verificationState", "vS", reader),
                    verificationData,
                    isPromotional ?: throw Util.missingProperty("isPromotional", "iP", reader),
                    custom
            )
        } else {
            // Reached when id was absent: Kotlin's default-arguments constructor takes the ten
            // values plus a mask and a marker. For input lacking id the mask is -1, bit 0 is set,
            // and id takes its declared default instead of the 0L passed.
            val localConstructor = this.constructorRef
                    ?: Purchase::class.java.getDeclaredConstructor(
                            Long::class.javaPrimitiveType,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            ProcessorState::class.java,
                            VerificationState::class.java,
                            PurchaseVerificationDataImpl::class.java,
                            Boolean::class.javaPrimitiveType,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The final null fills the marker parameter; the required-field checks run again
            // before the call.
            localConstructor.newInstance(
                    id,
                    productId ?: throw Util.missingProperty("productId", "pId", reader),
                    transactionId,
                    token ?: throw Util.missingProperty("token", "t", reader),
                    payload,
                    processorState ?: throw Util.missingProperty("processorState", "prS", reader),
                    verificationState ?: throw Util.missingProperty("verificationState", "vS", reader),
                    verificationData,
                    isPromotional ?: throw Util.missingProperty("isPromotional", "iP", reader),
                    custom,
                    _mask0,
                    null
            )
        }
    }

    /**
     * A null Purchase is refused, so callers that need nulls wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: Purchase?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("id")
            idAdapter.toJson(writer, value_.rowId)
            writer.name("pId")
            productIdAdapter.toJson(writer, value_.productId)
            writer.name("tId")
            nullableStringAdapter.toJson(writer, value_.transactionId)
            writer.name("t")
            productIdAdapter.toJson(writer, value_.token)
            writer.name("p")
            nullableStringAdapter.toJson(writer, value_.payload)
            writer.name("prS")
            processorStateAdapter.toJson(writer, value_.processorState)
            writer.name("vS")
            verificationStateAdapter.toJson(writer, value_.verificationState)
            writer.name("vD")
            // verificationData may be null; how a null value appears in the output depends on the
            // writer's settings.
            verificationDataAdapter.toJson(writer, value_.verificationData)
            writer.name("iP")
            isPromotionalAdapter.toJson(writer, value_.isPromotional)
            writer.name("c")
            nullableStringAdapter.toJson(writer, value_.custom)
            writer.endObject()
        }
    }
}
