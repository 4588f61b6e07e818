package analytics

import app.compliance.ConfigDispatcher
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl
import java.util.concurrent.Callable
import v3.c_2

internal class DeleteEventsCallable(
    private val db: O7AnalyticsEventsDaoImpl,
    private val events: List<Int>
) : Callable<Unit> {
    override fun call() {
        val queryBuilder = "DELETE FROM o7_analytics_events WHERE seqNum in ("
            .let(ConfigDispatcher::newBuilder)
        // The bind loop below fills one slot for each id in events.
        c_2.a(events.size, queryBuilder)
        val query = queryBuilder.append(")").toString()
        val database = db.database
        database.a()
        database.b()
        val statement = database.g().o0().w(query)
        // Bind indexes start at 1, and each id is widened to a long.
        var index = 1
        for (value in events) {
            statement.X(index, value.toLong())
            index++
        }
        db.database.c()
        try {
            statement.v()
            db.database.o()
        } finally {
            db.database.j()
        }
    }
}
