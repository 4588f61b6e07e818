package app.billing.db

import com.ixtenix.felis.billing.core.database.BillingDatabase_Impl
import com.ixtenix.felis.billing.core.database.Purchase

class PurchaseInsertAdapter(val dao: PurchaseDao_Impl, __db: BillingDatabase_Impl) : t3.j_2(__db) {
    /**
     * nullif(?, 0) turns a rowId of 0 into NULL, so SQLite assigns a new id. A nonzero rowId is
     * inserted as given, and OR ABORT fails on a duplicate id.
     */
    override fun b(): String = "INSERT OR ABORT INTO `purchases` (`id`,`pId`,`tId`,`t`,`p`,`prS`,`vS`,`vD`,`iP`,`c`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    override fun d(statement: x3.f_2, entity: Any) {
        entity as Purchase
        var _tmp: Int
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
        // States are stored as ordinals and iP as 1 or 0, matching how the queries read them back.
        _tmp = entity.processorState.ordinal
        statement.X(6, _tmp.toLong())
        _tmp = entity.verificationState.ordinal
        statement.X(7, _tmp.toLong())
        // Null verification data becomes a NULL column rather than JSON text.
        val toJsonResult: String? = dao.converter.toJson(entity.verificationData)
        if (toJsonResult == null) {
            statement.C(8)
        } else {
            statement.q(8, toJsonResult)
        }
        _tmp = if (entity.isPromotional) 1 else 0
        statement.X(9, _tmp.toLong())
        val custom = entity.custom
        if (custom == null) {
            statement.C(10)
        } else {
            statement.q(10, custom)
        }
    }
}
