/*
 * Describes a product by its id and one of three billing kinds.
 */
package com.ixtenix.felis.billing.api

import androidx.annotation.Keep

interface InAppProduct {
    val type: InAppProductType
    val id: String

    @Keep
    enum class InAppProductType {
        Consumable,
        NonConsumable,
        Subscription,
    }
}
