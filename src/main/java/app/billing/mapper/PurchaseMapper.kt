package app.billing.mapper

import app.billing.InAppPurchase
import app.billing.mapping.toPurchase
import com.ixtenix.felis.billing.core.database.Purchase

/** The stored row for a store purchase; see [toPurchase]. */
internal fun createPurchase(purchase: InAppPurchase, payload: String?, old: Purchase?): Purchase =
    purchase.toPurchase(payload, old)
