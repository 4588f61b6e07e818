package app.billing.db

import android.os.CancellationSignal
import com.ixtenix.felis.billing.core.database.BillingDatabase_Impl
import com.ixtenix.felis.billing.core.database.Purchase
import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl
import java.util.concurrent.Callable
import t3.f_2
import t3.v_2

/**
 * Each write runs inside its own transaction. Each read builds its query, binds it, maps rows
 * through the converter, and closes everything in finally.
 */
class PurchaseDao_Impl(__db: BillingDatabase_Impl) : PurchaseDao() {
    val __db: BillingDatabase_Impl

    val __insertionAdapterOfPurchase: PurchaseInsertAdapter

    val __deletionAdapterOfPurchase: PurchaseDeletionAdapter

    val __updateAdapterOfPurchase: PurchaseUpdateAdapter

    val __preparedStmtOfDeleteById: PurchaseDeleteStatement

    val __preparedStmtOfUpdateProcessorState: PurchaseStateUpdateStatement

    val __preparedStmtOfUpdateVerificationState: VerificationStateUpdateStatement

    val __preparedStmtOfUpdateVerification: VerificationStateAndDataUpdateStatement

    val converter: PurchaseConverter = PurchaseConverter()

    /**
     * database.o() is reached only if the adapter call returns normally. database.j() closes the
     * transaction on every path.
     */
    override suspend fun insert(purchase: Purchase) {
        f_2.b(__db, Callable {
            __db.c()
            try {
                __insertionAdapterOfPurchase.e(purchase)
                __db.o()
                Unit
            } finally {
                __db.j()
            }
        })
    }

    override suspend fun update(purchase: Purchase) {
        f_2.b(__db, Callable {
            __db.c()
            try {
                __updateAdapterOfPurchase.e(purchase)
                __db.o()
                Unit
            } finally {
                __db.j()
            }
        })
    }

    /**
     * Every purchase goes through one transaction. A throw partway ends it without reaching
     * __db.o().
     */
    override suspend fun insertAll(purchases: ArrayList<Purchase>) {
        f_2.b(__db, Callable {
            __db.c()
            try {
                val adapter = __deletionAdapterOfPurchase
                // One shared statement is bound and executed for every entity
                val statement = adapter.a()
                try {
                    // An empty list executes nothing but still opens and ends the transaction.
                    for (purchase in purchases) {
                        adapter.d(statement, purchase)
                        statement.v()
                    }
                } finally {
                    // The shared statement is passed back even when binding or executing an entity
                    // throws.
                    adapter.c(statement)
                }
                __db.o()
                Unit
            } finally {
                __db.j()
            }
        })
    }

    /**
     * Deleting an id that has no row changes nothing and does not throw.
     */
    override suspend fun deleteById(id: Long) {
        f_2.b(__db, Callable {
            val statement = __preparedStmtOfDeleteById
            val acquire = statement.a()
            acquire.X(1, id)
            // The id is bound before the transaction starts. The statement is passed back in the
            // outer finally.
            try {
                __db.c()
                try {
                    acquire.v()
                    __db.o()
                } finally {
                    __db.j()
                }
            } finally {
                statement.c(acquire)
            }
            Unit
        })
    }

    override suspend fun updateProcessorState(id: Long, processorState: ProcessorState): Int {
        return f_2.b(__db, ProcessorStateInsertCallable(this, processorState, id))
    }

    override suspend fun updateVerificationState(id: Long, verificationState: VerificationState): Int {
        return f_2.b(__db, VerificationStateUpdateCallable(this, verificationState, id))
    }

    override suspend fun updateVerification(id: Long, verificationState: VerificationState, verificationData: PurchaseVerificationDataImpl): Int {
        return f_2.b(__db, VerificationDataUpdateCallable(this, verificationState, verificationData, id))
    }

    override suspend fun getAll(): List<Purchase> {
        // The first argument matches the number of ? placeholders in the SQL: 0 here, 1 or 2 in
        // the lookups below.
        val queryFacade = v_2.e(0,
                "SELECT * FROM purchases")
        val rsc = CancellationSignal()
        return f_2.a(__db, rsc, AllPurchasesQuery(this, queryFacade))
    }

    override suspend fun findByProductId(productId: String): Purchase? {
        val queryFacade = v_2.e(1,
                "SELECT * FROM purchases WHERE pId = ? LIMIT 1")
        queryFacade.q(1, productId)
        val rsc = CancellationSignal()
        // LIMIT 1 means at most one row. With several rows for the same pId, SQLite picks which
        // one comes back.
        return f_2.a(__db, rsc, Callable<Purchase?> {
            val resultSet = v3.b_2.b(__db, queryFacade, false)
            try {
                // Columns are looked up by name, so the column order of SELECT * does not matter.
                val rowIdCol = v3.a_2.b(resultSet, "id")
                val productIdCol = v3.a_2.b(resultSet, "pId")
                val transactionIdCol = v3.a_2.b(resultSet, "tId")
                val tokenCol = v3.a_2.b(resultSet, "t")
                val payloadCol = v3.a_2.b(resultSet, "p")
                val processorStateCol = v3.a_2.b(resultSet, "prS")
                val verificationStateCol = v3.a_2.b(resultSet, "vS")
                val verificationDataCol = v3.a_2.b(resultSet, "vD")
                val promotionalCol = v3.a_2.b(resultSet, "iP")
                val customCol = v3.a_2.b(resultSet, "c")
                val result: Purchase?
                if (resultSet.moveToFirst()) {
                    val tmpRowId: Long = resultSet.getLong(rowIdCol)
                    val tmpProductId: String = resultSet.getString(productIdCol)
                    // tId, p, vD and c can be NULL in the table. pId and t are read as non-null
                    // strings.
                    val tmpTransactionId: String?
                    if (resultSet.isNull(transactionIdCol)) tmpTransactionId = null else
                        tmpTransactionId = resultSet.getString(transactionIdCol)
                    val tmpToken: String = resultSet.getString(tokenCol)
                    val tmpPayload: String?
                    if (resultSet.isNull(payloadCol)) tmpPayload = null else
                        tmpPayload = resultSet.getString(payloadCol)
                    // A stored ordinal outside the enum's range makes the whole lookup throw
                    // rather than return null.
                    val tmpProcessorState = PurchaseConverter.processorStateFromOrdinal(resultSet.getInt(processorStateCol))
                    val tmpVerificationState = PurchaseConverter.verificationStateFromOrdinal(resultSet.getInt(verificationStateCol))
                    val tmpVerificationData: PurchaseVerificationDataImpl? = converter.fromJson(if (resultSet.isNull(verificationDataCol)) null else resultSet.getString(verificationDataCol))
                    val tmpIsPromotional: Boolean
                    val _tmp: Int
                    _tmp = resultSet.getInt(promotionalCol)
                    // iP is stored as an integer. Any nonzero value reads as true.
                    tmpIsPromotional = _tmp != 0
                    val tmpCustom: String?
                    if (resultSet.isNull(customCol)) tmpCustom = null else tmpCustom = resultSet.getString(customCol)
                    result = Purchase(tmpRowId, tmpProductId,
                            tmpTransactionId, tmpToken, tmpPayload,
                            tmpProcessorState, tmpVerificationState,
                            tmpVerificationData, tmpIsPromotional,
                            tmpCustom)
                } else {
                    // No matching row gives null rather than an exception.
                    result = null
                }
                return@Callable result
            } finally {
                // The cursor is closed and the query released whether the mapping succeeds or
                // throws.
                resultSet.close()
                queryFacade.f()
            }
        })
    }

    override suspend fun findByProductAndToken(productId: String, token: String): Purchase? {
        val queryFacade = v_2.e(2,
                "SELECT * FROM purchases WHERE pId = ? AND t = ? LIMIT 1")
        queryFacade.q(1, productId)
        queryFacade.q(2, token)
        val rsc = CancellationSignal()
        return f_2.a(__db, rsc, Callable<Purchase?> {
            val resultSet = v3.b_2.b(__db, queryFacade, false)
            try {
                val rowIdCol = v3.a_2.b(resultSet, "id")
                val productIdCol = v3.a_2.b(resultSet, "pId")
                val transactionIdCol = v3.a_2.b(resultSet, "tId")
                val tokenCol = v3.a_2.b(resultSet, "t")
                val payloadCol = v3.a_2.b(resultSet, "p")
                val processorStateCol = v3.a_2.b(resultSet, "prS")
                val verificationStateCol = v3.a_2.b(resultSet, "vS")
                val verificationDataCol = v3.a_2.b(resultSet, "vD")
                val promotionalCol = v3.a_2.b(resultSet, "iP")
                val customCol = v3.a_2.b(resultSet, "c")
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
                queryFacade.f()
            }
        })
    }

    override suspend fun findByProductAndState(productId: String, processorState: ProcessorState): Purchase? {
        val queryFacade = v_2.e(2,
                "SELECT * FROM purchases WHERE pId = ? AND prS = ? ORDER BY id DESC LIMIT 1")
        queryFacade.q(1, productId)
        queryFacade.X(2, processorState.ordinal.toLong())
        val rsc = CancellationSignal()
        return f_2.a(__db, rsc, PurchaseLookupQuery(this, queryFacade))
    }

    override suspend fun findById(id: Long): Purchase? {
        val queryFacade = v_2.e(1,
                "SELECT * FROM purchases WHERE id = ?")
        queryFacade.X(1, id)
        val rsc = CancellationSignal()
        return f_2.a(__db, rsc, SinglePurchaseQuery(this, queryFacade))
    }

    override suspend fun hasVerificationState(verificationState: VerificationState): Boolean {
        val queryFacade = v_2.e(1,
                "SELECT EXISTS(SELECT id FROM purchases WHERE vS = ?)")
        queryFacade.X(1, verificationState.ordinal.toLong())
        val rsc = CancellationSignal()
        return f_2.a(__db, rsc, Callable<Boolean> {
            val resultSet = v3.b_2.b(__db, queryFacade, false)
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
                queryFacade.f()
            }
        })
    }

    /**
     * Both adapters get this DAO so that they can use its converter for the vD column.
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
