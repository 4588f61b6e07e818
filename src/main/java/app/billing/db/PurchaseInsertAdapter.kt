/*
 * Binds a Purchase into Room's pooled insert statement for the purchases table. PurchaseDao_Impl
 * uses it through insertAndReturnId for single inserts and through bind on a shared statement in
 * insertAll. Parameters 1 to 10 follow the column list in createQuery. Enum states go in as
 * ordinals, verification data as JSON from the DAO's converter, the promotional flag as 1 or 0,
 * and absent text as SQL NULL.
 */
package app.billing.db

import com.ixtenix.felis.billing.core.database.BillingDatabase_Impl
import com.ixtenix.felis.billing.core.database.Purchase
import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement

class PurchaseInsertAdapter(val dao: PurchaseDao_Impl, __db: BillingDatabase_Impl) : EntityInsertionAdapter<Any>(__db) {
    /**
     * nullif(?, 0) turns a rowId of 0 into NULL so SQLite assigns a new id, while any other rowId
     * is inserted as given; OR ABORT makes a constraint violation throw.
     */
    override fun createQuery(): String = "INSERT OR ABORT INTO `purchases` (`id`,`pId`,`tId`,`t`,`p`,`prS`,`vS`,`vD`,`iP`,`c`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    public override fun bind(statement: SupportSQLiteStatement, entity: Any) {
        entity as Purchase
        var _tmp: Int
        statement.bindLong(1, entity.rowId)
        statement.bindString(2, entity.productId)
        val transactionId = entity.transactionId
        if (transactionId == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, transactionId)
        }
        statement.bindString(4, entity.token)
        val payload = entity.payload
        if (payload == null) {
            statement.bindNull(5)
        } else {
            statement.bindString(5, payload)
        }
        _tmp = entity.processorState.ordinal
        statement.bindLong(6, _tmp.toLong())
        _tmp = entity.verificationState.ordinal
        statement.bindLong(7, _tmp.toLong())
        val toJsonResult: String? = dao.converter.toJson(entity.verificationData)
        if (toJsonResult == null) {
            statement.bindNull(8)
        } else {
            statement.bindString(8, toJsonResult)
        }
        _tmp = if (entity.isPromotional) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val custom = entity.custom
        if (custom == null) {
            statement.bindNull(10)
        } else {
            statement.bindString(10, custom)
        }
    }
}
