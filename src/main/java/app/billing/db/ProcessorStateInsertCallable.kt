/*
 * Performs one processor-state update for PurchaseDao_Impl.updateProcessorState. It borrows the
 * DAO's shared prepared statement, binds the state's ordinal and the row id, and runs it inside a
 * database transaction, returning the affected-row count.
 */
package app.billing.db

import java.util.concurrent.Callable

class ProcessorStateInsertCallable(val dao: PurchaseDao_Impl, val processorState: ProcessorState, val id: Long) : Callable<Int> {
    override fun call(): Int {
        val statement = dao.__preparedStmtOfUpdateProcessorState
        val database = dao.__db
        val acquire = statement.acquire()
        // The state is stored as its ordinal, so reordering the ProcessorState constants changes
        // what already stored rows mean.
        acquire.bindLong(1, this.processorState.ordinal.toLong())
        acquire.bindLong(2, this.id)
        // database.setTransactionSuccessful() runs only if execution did not throw. database.endTransaction() and statement.release(acquire)
        // run on every path.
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
