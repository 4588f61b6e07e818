/*
 * Inserts one event through the DAO's insertion adapter inside a Room transaction and returns
 * Unit, so a caller running it as a Callable gets no value back. Each instance holds a single
 * event, and nothing in it stops that event being inserted again by a second call.
 */
package analytics;

import androidx.annotation.NonNull;

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent;
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl;

import java.util.concurrent.Callable;

import kotlin.Unit;

import androidx.room.RoomDatabase;

public final class EventInsertTask implements Callable {
    public final O7AnalyticsEvent event;
    public final O7AnalyticsEventsDaoImpl dao;

    public EventInsertTask(O7AnalyticsEventsDaoImpl dbLoadEvent, O7AnalyticsEvent event) {
        this.dao = dbLoadEvent;
        this.event = event;
    }

    @Override
    @NonNull
    public final Object call() {
        O7AnalyticsEventsDaoImpl o7AnalyticsEventsDaoImpl = this.dao;
        RoomDatabase database = o7AnalyticsEventsDaoImpl.database;
        // setTransactionSuccessful() runs only when the insert returns normally, while endTransaction()
        // runs in finally on every path.
        database.beginTransaction();
        try {
            o7AnalyticsEventsDaoImpl.insertionAdapter.insert(this.event);
            database.setTransactionSuccessful();
            // Returning from inside try still runs endTransaction in finally before Unit reaches
            // the caller.
            return Unit.INSTANCE;
        } finally {
            database.endTransaction();
        }
    }
}
