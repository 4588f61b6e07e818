/*
 * Lists product kinds, each keyed by the numeric "t" value that Product parses.
 */
package com.ixtenix.engine.billing.message

import androidx.annotation.Keep

@Keep
enum class ProductType(
    val value: Int,
) {
    Consumable(0),
    NonConsumable(1),
    Subscription(2)
}
