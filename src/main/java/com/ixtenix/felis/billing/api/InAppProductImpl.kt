/*
 * Value holder for InAppProduct; equality compares both id and type.
 */
package com.ixtenix.felis.billing.api

data class InAppProductImpl(
    override val id: String,
    override val type: InAppProduct.InAppProductType,
): InAppProduct
