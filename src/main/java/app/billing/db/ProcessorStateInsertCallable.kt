package app.billing.db

import java.util.concurrent.Callable

/**
 * Sets the processor state of one purchase. The ordinal fills the first placeholder and the id
 * fills the second.
 */
class ProcessorStateInsertCallable(val dao: PurchaseDao_Impl, val processorState: ProcessorState, val id: Long) : Callable<Int> {
    override fun call(): Int {
        val statement = dao.__preparedStmtOfUpdateProcessorState
        val database = dao.__db
        val acquire = statement.a()
        acquire.X(1, this.processorState.ordinal.toLong())
        acquire.X(2, this.id)
        // database.o() runs only if execution did not throw. database.j() and statement.c(acquire)
        // run on every path.
        return try {
            database.c()
            try {
                val result = acquire.v()
                database.o()
                result
            } finally {
                database.j()
            }
        } finally {
            statement.c(acquire)
        }
    }
}
