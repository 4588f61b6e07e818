package app.billing.db

import com.ixtenix.felis.billing.core.database.BillingDatabase_Impl
import com.ixtenix.felis.billing.core.database.Purchase

class PurchaseUpdateAdapter(val dao: PurchaseDao_Impl, __db: BillingDatabase_Impl) : t3.j_2(__db) {
    /**
     * Rewrites every column of the row whose id equals the entity's rowId. If no such row exists,
     * nothing changes. OR ABORT stops the statement on a constraint conflict.
     */
    override fun b(): String = "UPDATE OR ABORT `purchases` SET `id` = ?,`pId` = ?,`tId` = ?,`t` = ?,`p` = ?,`prS` = ?,`vS` = ?,`vD` = ?,`iP` = ?,`c` = ? WHERE `id` = ?"

    override fun d(statement: x3.f_2, entity: Any) {
        entity as Purchase
        var _argIndex: Int
        statement.X(1, entity.rowId)
        statement.q(2, entity.productId)
        val transactionId = entity.transactionId
        if (transactionId == null) {
            statement.C(3)
        } else {
            statement.q(3, transactionId)
        }
        statement.q(4, entity.token)
        val payload = entity.payload
        if (payload == null) {
            statement.C(5)
        } else {
            statement.q(5, payload)
        }
        // Ordinals are what get stored, so the order of the enum constants defines the meaning of
        // existing rows.
        _argIndex = entity.processorState.ordinal
        statement.X(6, _argIndex.toLong())
        _argIndex = entity.verificationState.ordinal
        statement.X(7, _argIndex.toLong())
        val toJsonResult: String? = dao.converter.toJson(entity.verificationData)
        if (toJsonResult == null) {
            statement.C(8)
        } else {
            statement.q(8, toJsonResult)
        }
        // Stored as 1 or 0, and read back as true for any nonzero value.
        _argIndex = if (entity.isPromotional) 1 else 0
        statement.X(9, _argIndex.toLong())
        val custom = entity.custom
        if (custom == null) {
            statement.C(10)
        } else {
            statement.q(10, custom)
        }
        // Row id again for the WHERE clause
        statement.X(11, entity.rowId)
    }
}
