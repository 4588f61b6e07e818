/*
 * Performs PurchaseDao_Impl.updateVerification. It fills the DAO's shared prepared statement with
 * the verification state's ordinal, the verification data as JSON and the row id, then runs it in
 * a transaction and returns the affected-row count.
 */
package app.billing.db

import com.ixtenix.felis.billing.core.domain.PurchaseVerificationDataImpl
import java.util.concurrent.Callable

class VerificationDataUpdateCallable(val dao: PurchaseDao_Impl, val verificationState: VerificationState, val verificationData: PurchaseVerificationDataImpl, val id: Long) : Callable<Int> {
    override fun call(): Int {
        val statement = dao.__preparedStmtOfUpdateVerification
        val database = dao.__db
        val acquire = statement.acquire()
        acquire.bindLong(1, this.verificationState.ordinal.toLong())
        // The data is serialised with the same converter that the insert and update adapters use,
        // so the read paths can parse it back.
        val json = dao.converter.toJson(this.verificationData)
        if (json == null) {
            acquire.bindNull(2)
        } else {
            acquire.bindString(2, json)
        }
        acquire.bindLong(3, this.id)
        // database.endTransaction() and statement.release(acquire) run on every path. database.setTransactionSuccessful() runs only after
        // execution returns normally.
        return try {
            database.beginTransaction()
            try {
                val result = acquire.executeUpdateDelete()
                database.setTransactionSuccessful()
                result
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(acquire)
        }
    }
}
