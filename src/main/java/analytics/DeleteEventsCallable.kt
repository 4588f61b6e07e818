/*
 * Deletes the analytics event rows whose seqNum is in the given list. Each number is bound as a
 * parameter, and the delete runs inside a write transaction.
 */
package analytics

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl
import java.util.concurrent.Callable
import androidx.room.util.appendPlaceholders

internal class DeleteEventsCallable(
    private val db: O7AnalyticsEventsDaoImpl,
    private val events: List<Int>
) : Callable<Unit> {
    override fun call() {
        val queryBuilder = "DELETE FROM o7_analytics_events WHERE seqNum in ("
            .let(::StringBuilder)
        // Adds one placeholder per list entry; for example, three events give "IN (?,?,?)".
        appendPlaceholders(queryBuilder, events.size)
        val query = queryBuilder.append(")").toString()
        val database = db.database
        database.assertNotMainThread()
        database.assertNotSuspendingTransaction()
        val statement = database.openHelper.writableDatabase.compileStatement(query)
        // SQLite bind indexes start at 1, matching the placeholder order.
        var index = 1
        for (value in events) {
            statement.bindLong(index, value.toLong())
            index++
        }
        db.database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            db.database.setTransactionSuccessful()
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful ran first, for example
            // when the delete throws.
            db.database.endTransaction()
        }
    }
}
