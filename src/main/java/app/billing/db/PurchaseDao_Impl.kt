/*
 * Carries out each PurchaseDao operation on BillingDatabase_Impl by passing the work as a Callable
 * to Room's CoroutinesRoom.execute. Writes open and close a transaction by hand and commit only
 * when the work returns normally. Reads bind arguments into a pooled RoomSQLiteQuery, map the
 * cursor to Purchase, then close the cursor and release the query. The adapters and prepared
 * statements built in init, and the separate callable and query classes, all reach back into this
 * object's __db, statements and converter. Enum columns hold ordinals and vD holds JSON.
 */
package app.billing.db

import android.os.CancellationSignal
import com.ixtenix.felis.billing.core.database.BillingDatabase_Impl
import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl
import java.util.concurrent.Callable
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

class PurchaseDao_Impl(__db: BillingDatabase_Impl) : PurchaseDao() {
    /**
     * The one database that every statement, adapter and transaction here uses; it is assigned in
     * init from the constructor argument.
     */
    val __db: BillingDatabase_Impl

    /**
     * Used by insert for a single row and by insertAll, which reuses one of its statements for the
     * whole batch.
     */
    val __insertionAdapterOfPurchase: PurchaseInsertAdapter

    /**
     * Used only by delete, which passes it the whole list.
     */
    val __deletionAdapterOfPurchase: PurchaseDeletionAdapter

    val __updateAdapterOfPurchase: PurchaseUpdateAdapter

    val __preparedStmtOfDeleteById: PurchaseDeleteStatement

    /**
     * Read by ProcessorStateInsertCallable, which acquires, binds, runs and releases it for each
     * processor-state update.
     */
    val __preparedStmtOfUpdateProcessorState: PurchaseStateUpdateStatement

    val __preparedStmtOfUpdateVerificationState: VerificationStateUpdateStatement

    /**
     * Read by VerificationDataUpdateCallable to write the state and the JSON data together.
     */
    val __preparedStmtOfUpdateVerification: VerificationStateAndDataUpdateStatement

    /**
     * One converter is shared by both adapters, the update callables and the read paths, so JSON
     * is written and read through the same parser.
     */
    @JvmField
    val converter: PurchaseConverter = PurchaseConverter()

    /** The query callables read the database under this name. */
    @JvmField
    val database: BillingDatabase_Impl = __db

    /**
     * database.setTransactionSuccessful() is reached only if the adapter call returns normally. database.endTransaction() closes the
     * transaction on every path.
     */
    override suspend fun insert(purchase: Purchase): Long {
        // The false flag tells CoroutinesRoom not to wrap the call in a transaction, because the
        // Callable opens its own.
        return CoroutinesRoom.execute(__db, false, Callable {
            __db.beginTransaction()
            try {
                // For a rowId of 0, the insert SQL's nullif(?, 0) stores NULL, so SQLite assigns
                // the id returned here; for example, a fresh Purchase with rowId 0 might come back
                // as 12.
                val rowId = __insertionAdapterOfPurchase.insertAndReturnId(purchase)
                __db.setTransactionSuccessful()
                rowId
            } finally {
                __db.endTransaction()
            }
        })
    }

    /**
     * Rewrites every column of the row whose id equals purchase.rowId in one transaction. The
     * count that handle returns is not passed back to the caller.
     */
    override suspend fun update(purchase: Purchase) {
        CoroutinesRoom.execute(__db, false, Callable {
            __db.beginTransaction()
            try {
                __updateAdapterOfPurchase.handle(purchase)
                __db.setTransactionSuccessful()
                Unit
            } finally {
                __db.endTransaction()
            }
        })
    }

    /**
     * Every purchase goes through one transaction. A throw partway ends it without reaching
     * __db.setTransactionSuccessful().
     */
    override suspend fun insertAll(purchases: ArrayList<Purchase>) {
        CoroutinesRoom.execute(__db, false, Callable {
            __db.beginTransaction()
            try {
                val adapter = __insertionAdapterOfPurchase
                // One shared statement is bound and executed for every entity
                val statement = adapter.acquire()
                try {
                    for (purchase in purchases) {
                        adapter.bind(statement, purchase)
                        // INSERT OR ABORT makes a conflicting row throw, so the earlier rows of
                        // the batch roll back with it when endTransaction runs without a commit.
                        statement.executeInsert()
                    }
                } finally {
                    // The release comes before the commit, so the statement goes back to the
                    // adapter even if a row fails.
                    adapter.release(statement)
                }
                __db.setTransactionSuccessful()
                Unit
            } finally {
                __db.endTransaction()
            }
        })
    }

    /**
     * Deletes every listed purchase in one transaction; an empty list commits a transaction that
     * changes nothing.
     */
    override suspend fun delete(purchases: List<Purchase>) {
        CoroutinesRoom.execute(__db, false, Callable {
            __db.beginTransaction()
            try {
                __deletionAdapterOfPurchase.handleMultiple(purchases)
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        })
    }

    /**
     * The statement is bound before the transaction opens and released in the outer finally, so it
     * returns to the pool even when the delete throws. An id with no row deletes nothing.
     */
    override suspend fun deleteById(id: Long) {
        CoroutinesRoom.execute(__db, false, Callable {
            val statement = __preparedStmtOfDeleteById
            val acquire = statement.acquire()
            acquire.bindLong(1, id)
            try {
                __db.beginTransaction()
                try {
                    acquire.executeUpdateDelete()
                    __db.setTransactionSuccessful()
                } finally {
                    __db.endTransaction()
                }
            } finally {
                statement.release(acquire)
            }
            Unit
        })
    }

    /**
     * The three field updates run in separate Callable classes that use this object's prepared
     * statements, __db and converter, and each returns the affected-row count.
     */
    override suspend fun updateProcessorState(id: Long, processorState: ProcessorState): Int {
        return CoroutinesRoom.execute(__db, false, ProcessorStateInsertCallable(this, processorState, id))
    }

    override suspend fun updateVerificationState(id: Long, verificationState: VerificationState): Int {
        return CoroutinesRoom.execute(__db, false, VerificationStateUpdateCallable(this, verificationState, id))
    }

    override suspend fun updateVerification(id: Long, verificationState: VerificationState, verificationData: PurchaseVerificationDataImpl): Int {
        return CoroutinesRoom.execute(__db, false, VerificationDataUpdateCallable(this, verificationState, verificationData, id))
    }

    override suspend fun getAll(): List<Purchase> {
        // acquire takes the SQL and the number of ? arguments, here 0. The CancellationSignal lets
        // CoroutinesRoom cancel the query when the calling coroutine is cancelled.
        val queryFacade = RoomSQLiteQuery.acquire(
                "SELECT * FROM purchases", 0)
        val rsc = CancellationSignal()
        return CoroutinesRoom.execute(__db, false, rsc, AllPurchasesQuery(this, queryFacade)) as List<Purchase>
    }

    /**
     * LIMIT 1 has no ORDER BY, so if several rows share pId, the lookup returns whichever row
     * SQLite yields first.
     */
    override suspend fun findByProductId(productId: String): Purchase? {
        val queryFacade = RoomSQLiteQuery.acquire(
                "SELECT * FROM purchases WHERE pId = ? LIMIT 1", 1)
        queryFacade.bindString(1, productId)
        val rsc = CancellationSignal()
        return CoroutinesRoom.execute(__db, false, rsc, Callable<Purchase?> {
            val resultSet = query(__db, queryFacade, false)
            try {
                // Every column index is resolved by name before any reading, so a table missing
                // any of these ten columns throws rather than mapping the wrong fields.
                val rowIdCol = getColumnIndexOrThrow(resultSet, "id")
                val productIdCol = getColumnIndexOrThrow(resultSet, "pId")
                val transactionIdCol = getColumnIndexOrThrow(resultSet, "tId")
                val tokenCol = getColumnIndexOrThrow(resultSet, "t")
                val payloadCol = getColumnIndexOrThrow(resultSet, "p")
                val processorStateCol = getColumnIndexOrThrow(resultSet, "prS")
                val verificationStateCol = getColumnIndexOrThrow(resultSet, "vS")
                val verificationDataCol = getColumnIndexOrThrow(resultSet, "vD")
                val promotionalCol = getColumnIndexOrThrow(resultSet, "iP")
                val customCol = getColumnIndexOrThrow(resultSet, "c")
                val result: Purchase?
                if (resultSet.moveToFirst()) {
                    val tmpRowId: Long = resultSet.getLong(rowIdCol)
                    // pId and t are read without an isNull check, while tId, p, vD and c are
                    // checked first and may come back null.
                    val tmpProductId: String = resultSet.getString(productIdCol)
                    val tmpTransactionId: String?
                    if (resultSet.isNull(transactionIdCol)) tmpTransactionId = null else
                        tmpTransactionId = resultSet.getString(transactionIdCol)
                    val tmpToken: String = resultSet.getString(tokenCol)
                    val tmpPayload: String?
                    if (resultSet.isNull(payloadCol)) tmpPayload = null else
                        tmpPayload = resultSet.getString(payloadCol)
                    // An ordinal outside either enum makes the converter throw
                    // IllegalStateException, so the whole lookup fails instead of returning a row.
                    val tmpProcessorState = PurchaseConverter.processorStateFromOrdinal(resultSet.getInt(processorStateCol))
                    val tmpVerificationState = PurchaseConverter.verificationStateFromOrdinal(resultSet.getInt(verificationStateCol))
                    // A NULL vD stays null; any other value is parsed from JSON by the shared
                    // converter, which reverses what the adapters write.
                    val tmpVerificationData: PurchaseVerificationDataImpl? = converter.fromJson(if (resultSet.isNull(verificationDataCol)) null else resultSet.getString(verificationDataCol))
                    val tmpIsPromotional: Boolean
                    val _tmp: Int
                    _tmp = resultSet.getInt(promotionalCol)
                    // The adapters store the flag as 1 or 0; any nonzero value, for example 2,
                    // still reads as true.
                    tmpIsPromotional = _tmp != 0
                    val tmpCustom: String?
                    if (resultSet.isNull(customCol)) tmpCustom = null else tmpCustom = resultSet.getString(customCol)
                    result = Purchase(tmpRowId, tmpProductId,
                            tmpTransactionId, tmpToken, tmpPayload,
                            tmpProcessorState, tmpVerificationState,
                            tmpVerificationData, tmpIsPromotional,
                            tmpCustom)
                } else {
                    result = null
                }
                return@Callable result
            } finally {
                // Both calls run even when mapping throws; after release, the pooled query must
                // not be touched again.
                resultSet.close()
                queryFacade.release()
            }
        })
    }

    /**
     * Uses the same row mapping as findByProductId; the product id binds to the first ? and the
     * token to the second.
     */
    override suspend fun findByProductAndToken(productId: String, token: String): Purchase? {
        val queryFacade = RoomSQLiteQuery.acquire(
                "SELECT * FROM purchases WHERE pId = ? AND t = ? LIMIT 1", 2)
        queryFacade.bindString(1, productId)
        queryFacade.bindString(2, token)
        val rsc = CancellationSignal()
        return CoroutinesRoom.execute(__db, false, rsc, Callable<Purchase?> {
            val resultSet = query(__db, queryFacade, false)
            try {
                val rowIdCol = getColumnIndexOrThrow(resultSet, "id")
                val productIdCol = getColumnIndexOrThrow(resultSet, "pId")
                val transactionIdCol = getColumnIndexOrThrow(resultSet, "tId")
                val tokenCol = getColumnIndexOrThrow(resultSet, "t")
                val payloadCol = getColumnIndexOrThrow(resultSet, "p")
                val processorStateCol = getColumnIndexOrThrow(resultSet, "prS")
                val verificationStateCol = getColumnIndexOrThrow(resultSet, "vS")
                val verificationDataCol = getColumnIndexOrThrow(resultSet, "vD")
                val promotionalCol = getColumnIndexOrThrow(resultSet, "iP")
                val customCol = getColumnIndexOrThrow(resultSet, "c")
                val result: Purchase?
                if (resultSet.moveToFirst()) {
                    val tmpRowId: Long = resultSet.getLong(rowIdCol)
                    val tmpProductId: String = resultSet.getString(productIdCol)
                    val tmpTransactionId: String?
                    if (resultSet.isNull(transactionIdCol)) tmpTransactionId = null else
                        tmpTransactionId = resultSet.getString(transactionIdCol)
                    val tmpToken: String = resultSet.getString(tokenCol)
                    val tmpPayload: String?
                    if (resultSet.isNull(payloadCol)) tmpPayload = null else
                        tmpPayload = resultSet.getString(payloadCol)
                    val tmpProcessorState = PurchaseConverter.processorStateFromOrdinal(resultSet.getInt(processorStateCol))
                    val tmpVerificationState = PurchaseConverter.verificationStateFromOrdinal(resultSet.getInt(verificationStateCol))
                    val tmpVerificationData: PurchaseVerificationDataImpl? = converter.fromJson(if (resultSet.isNull(verificationDataCol)) null else resultSet.getString(verificationDataCol))
                    val tmpIsPromotional: Boolean
                    val _tmp: Int
                    _tmp = resultSet.getInt(promotionalCol)
                    tmpIsPromotional = _tmp != 0
                    val tmpCustom: String?
                    if (resultSet.isNull(customCol)) tmpCustom = null else tmpCustom = resultSet.getString(customCol)
                    result = Purchase(tmpRowId, tmpProductId,
                            tmpTransactionId, tmpToken, tmpPayload,
                            tmpProcessorState, tmpVerificationState,
                            tmpVerificationData, tmpIsPromotional,
                            tmpCustom)
                } else {
                    result = null
                }
                return@Callable result
            } finally {
                resultSet.close()
                queryFacade.release()
            }
        })
    }

    /**
     * The state is bound as its ordinal, matching how prS is written. ORDER BY id DESC keeps the
     * highest id, so matching ids 4 and 9 give row 9.
     */
    override suspend fun findByProductAndState(productId: String, processorState: ProcessorState): Purchase? {
        val queryFacade = RoomSQLiteQuery.acquire(
                "SELECT * FROM purchases WHERE pId = ? AND prS = ? ORDER BY id DESC LIMIT 1", 2)
        queryFacade.bindString(1, productId)
        queryFacade.bindLong(2, processorState.ordinal.toLong())
        val rsc = CancellationSignal()
        return CoroutinesRoom.execute(__db, false, rsc, PurchaseLookupQuery(this, queryFacade)) as Purchase?
    }

    override suspend fun findById(id: Long): Purchase? {
        val queryFacade = RoomSQLiteQuery.acquire(
                "SELECT * FROM purchases WHERE id = ?", 1)
        queryFacade.bindLong(1, id)
        val rsc = CancellationSignal()
        return CoroutinesRoom.execute(__db, false, rsc, SinglePurchaseQuery(this, queryFacade)) as Purchase?
    }

    /**
     * EXISTS always produces one row holding 0 or 1, so the empty-cursor branch that returns false
     * is only a fallback.
     */
    override suspend fun hasVerificationState(verificationState: VerificationState): Boolean {
        val queryFacade = RoomSQLiteQuery.acquire(
                "SELECT EXISTS(SELECT id FROM purchases WHERE vS = ?)", 1)
        queryFacade.bindLong(1, verificationState.ordinal.toLong())
        val rsc = CancellationSignal()
        return CoroutinesRoom.execute(__db, false, rsc, Callable<Boolean> {
            val resultSet = query(__db, queryFacade, false)
            try {
                val result: Boolean
                if (resultSet.moveToFirst()) {
                    val _tmp: Int
                    _tmp = resultSet.getInt(0)
                    result = _tmp != 0
                } else {
                    result = false
                }
                return@Callable result
            } finally {
                resultSet.close()
                queryFacade.release()
            }
        })
    }

    /**
     * converter and database are declared above this block, so their initialisers have already run
     * when the adapters receive this object.
     */
    init {
        this.__db = __db
        this.__insertionAdapterOfPurchase = PurchaseInsertAdapter(this, __db)
        this.__deletionAdapterOfPurchase = PurchaseDeletionAdapter(__db)
        this.__updateAdapterOfPurchase = PurchaseUpdateAdapter(this, __db)
        this.__preparedStmtOfDeleteById = PurchaseDeleteStatement(__db)
        this.__preparedStmtOfUpdateProcessorState = PurchaseStateUpdateStatement(__db)
        this.__preparedStmtOfUpdateVerificationState = VerificationStateUpdateStatement(__db)
        this.__preparedStmtOfUpdateVerification = VerificationStateAndDataUpdateStatement(__db)
    }
}
