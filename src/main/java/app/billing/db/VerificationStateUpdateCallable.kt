/*
 * Performs PurchaseDao_Impl.updateVerificationState. It binds the state's ordinal and the row id
 * into the DAO's shared prepared statement and runs it in a transaction that commits only if
 * execution returns. It releases the statement on every path and returns the affected-row count.
 */
package app.billing.db

import java.util.concurrent.Callable

class VerificationStateUpdateCallable(val dao: PurchaseDao_Impl, val verificationState: VerificationState, val id: Long) : Callable<Int> {
    override fun call(): Int {
        val statement = dao.__preparedStmtOfUpdateVerificationState
        val database = dao.__db
        val acquire = statement.acquire()
        acquire.bindLong(1, this.verificationState.ordinal.toLong())
        acquire.bindLong(2, this.id)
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
