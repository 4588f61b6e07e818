package analytics;

import androidx.annotation.NonNull;

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl;

import java.util.concurrent.Callable;

import kotlin.Unit;

import t3.q_2;
import t3.z_2;

import x3.f_2;

/**
 * Callable which runs the DAO's shared delete statement inside a transaction.
 */
public final class ClearEventsTask implements Callable {
    public final O7AnalyticsEventsDaoImpl dao;

    public ClearEventsTask(O7AnalyticsEventsDaoImpl dbLoadEvent) {
        this.dao = dbLoadEvent;
    }

    @Override
    @NonNull
    public final Object call() {
        O7AnalyticsEventsDaoImpl o7AnalyticsEventsDaoImpl = this.dao;
        z_2 deleteStatement = o7AnalyticsEventsDaoImpl.deleteAdapter;
        q_2 database = o7AnalyticsEventsDaoImpl.database;
        // The statement from a() goes back through c() in the outer finally, even when the inner
        // steps throw.
        f_2 statementAcquire = deleteStatement.a();
        try {
            database.c();
            try {
                statementAcquire.v();
                // This is reached only if v() returns normally, and j() always follows it.
                database.o();
                return Unit.INSTANCE;
            } finally {
                database.j();
            }
        } finally {
            deleteStatement.c(statementAcquire);
        }
    }
}
