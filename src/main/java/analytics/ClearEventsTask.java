package analytics;

import androidx.annotation.NonNull;

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl;

import java.util.concurrent.Callable;

import kotlin.Unit;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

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
        SharedSQLiteStatement deleteStatement = o7AnalyticsEventsDaoImpl.deleteAdapter;
        RoomDatabase database = o7AnalyticsEventsDaoImpl.database;
        // The statement from acquire() goes back through release() in the outer finally, even when the inner
        // steps throw.
        SupportSQLiteStatement statementAcquire = deleteStatement.acquire();
        try {
            database.beginTransaction();
            try {
                statementAcquire.executeUpdateDelete();
                // This is reached only if executeUpdateDelete() returns normally, and endTransaction() always follows it.
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteStatement.release(statementAcquire);
        }
    }
}
