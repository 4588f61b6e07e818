/*
 * Binds a Purchase into the UPDATE statement that PurchaseDao_Impl.update runs through handle. It
 * writes every column from the entity and targets the row whose id equals rowId. Parameters 1 and
 * 11 both take rowId, so the id column is rewritten with its own value. Values use the same
 * encoding as PurchaseInsertAdapter: ordinals for states, JSON for verification data, 1 or 0 for
 * the flag and NULL for absent text.
 */
package app.billing.db

import com.ixtenix.felis.billing.core.database.BillingDatabase_Impl
import com.ixtenix.felis.billing.core.database.Purchase
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.sqlite.db.SupportSQLiteStatement

class PurchaseUpdateAdapter(val dao: PurchaseDao_Impl, __db: BillingDatabase_Impl) : EntityDeletionOrUpdateAdapter<Any>(__db) {
    /**
     * OR ABORT makes a constraint violation throw and undo this statement, and update's
     * transaction then ends without a commit.
     */
    override fun createQuery(): String = "UPDATE OR ABORT `purchases` SET `id` = ?,`pId` = ?,`tId` = ?,`t` = ?,`p` = ?,`prS` = ?,`vS` = ?,`vD` = ?,`iP` = ?,`c` = ? WHERE `id` = ?"

    public override fun bind(statement: SupportSQLiteStatement, entity: Any) {
        entity as Purchase
        var _argIndex: Int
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
        _argIndex = entity.processorState.ordinal
        statement.bindLong(6, _argIndex.toLong())
        _argIndex = entity.verificationState.ordinal
        statement.bindLong(7, _argIndex.toLong())
        val toJsonResult: String? = dao.converter.toJson(entity.verificationData)
        if (toJsonResult == null) {
            statement.bindNull(8)
        } else {
            statement.bindString(8, toJsonResult)
        }
        _argIndex = if (entity.isPromotional) 1 else 0
        statement.bindLong(9, _argIndex.toLong())
        val custom = entity.custom
        if (custom == null) {
            statement.bindNull(10)
        } else {
            statement.bindString(10, custom)
        }
        // Row id again for the WHERE clause
        statement.bindLong(11, entity.rowId)
    }
}
