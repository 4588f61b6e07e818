/*
 * Converts purchase fields between Kotlin types and stored column values. Verification data goes
 * to and from JSON through a lazily resolved object from AppComponent, and null passes through as
 * null in both directions. The companion functions turn stored integers back into the two state
 * enums and throw on values out of range.
 */
package app.billing.db

import app.component2.AppComponent
import javax.inject.Provider
import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl
import dagger.internal.DoubleCheck

class PurchaseConverter {

    /**
     * DoubleCheck.lazy resolves the provider on the first get() and keeps the result, so
     * AppComponent.instance must be ready before the first conversion.
     */
    val jsonParser = DoubleCheck.lazy(Provider { AppComponent.instance.getPreferences() })

    fun toJson(purchaseVerificationData: PurchaseVerificationDataImpl?): String? {
        return if (purchaseVerificationData == null) {
            null
        } else {
            jsonParser.get().toJson(PurchaseVerificationDataImpl::class.java, purchaseVerificationData)
        }
    }

    fun fromJson(jsonString: String?): PurchaseVerificationDataImpl? {
        return if (jsonString == null) {
            null
        } else {
            jsonParser.get().fromJson(PurchaseVerificationDataImpl::class.java, jsonString)
        }
    }

    companion object {
        // States are stored as their enum ordinal
        @JvmStatic
        fun verificationStateFromOrdinal(ordinal: Int): VerificationState {
            val values = VerificationState.values()
            // Example: ordinal -1 or an ordinal equal to values.size throws instead of indexing
            // past the array.
            return if (ordinal < 0 || ordinal >= values.size) {
                throw IllegalStateException("Unknown ordinal value: '$ordinal'")
            } else {
                values[ordinal]
            }
        }

        @JvmStatic
        fun processorStateFromOrdinal(ordinal: Int): ProcessorState {
            val values = ProcessorState.values()
            return if (ordinal < 0 || ordinal >= values.size) {
                throw IllegalStateException("Invalid ordinal value: '$ordinal'")
            } else {
                values[ordinal]
            }
        }
    }
}
