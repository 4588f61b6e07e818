/*
 * Holds one purchase record that Moshi can serialise, using the same short codes as JSON names
 * that the purchases table uses for its columns.
 */
package com.ixtenix.felis.billing.core.database

import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.billing.db.ProcessorState
import app.billing.db.VerificationState

@JsonClass(generateAdapter = true)
data class Purchase(
    @field:Json(name = "id")
    val rowId: Long = 0L,
    @field:Json(name = "pId")
    val productId: String,
    @field:Json(name = "tId")
    val transactionId: String?,
    @field:Json(name = "t")
    val token: String,
    @field:Json(name = "p")
    val payload: String?,
    @field:Json(name = "prS")
    val processorState: ProcessorState,
    @field:Json(name = "vS")
    val verificationState: VerificationState,
    @field:Json(name = "vD")
    val verificationData: PurchaseVerificationDataImpl?,
    @field:Json(name = "iP")
    val isPromotional: Boolean,
    @field:Json(name = "c")
    val custom: String?,
) {
    companion object
}
