package analytics;

import androidx.annotation.NonNull;

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent;
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl;

import java.util.concurrent.Callable;

import kotlin.Unit;

import t3.q_2;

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
        q_2 database = o7AnalyticsEventsDaoImpl.database;
        // o() runs only when the insert returns normally, while j() runs in finally on every path.
        // An exception therefore skips o() but still reaches j().
        database.c();
        try {
            o7AnalyticsEventsDaoImpl.insertionAdapter.e(this.event);
            database.o();
            return Unit.INSTANCE;
        } finally {
            database.j();
        }
    }
}
