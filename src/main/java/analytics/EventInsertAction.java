package analytics;

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent;
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDao;
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsDaoImpl;

import kotlin.jvm.functions.Function1;

/**
 * Adapts insertWithOverflow to a single-argument function. The argument given to invoke is
 * expected to be a Continuation, and any other type fails the cast.
 */
public final class EventInsertAction implements Function1 {

    public final int maxEvents;
    public final O7AnalyticsEvent event;
    public final O7AnalyticsEventsDaoImpl dao;

    public EventInsertAction(O7AnalyticsEventsDaoImpl o7AnalyticsEventsDaoImpl, O7AnalyticsEvent o7AnalyticsEvent, int i) {
        this.dao = o7AnalyticsEventsDaoImpl;
        this.event = o7AnalyticsEvent;
        this.maxEvents = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Calls the interface's default implementation with the given continuation
        return O7AnalyticsEventsDao.DefaultImpls.insertWithOverflow(this.dao, this.event, this.maxEvents, (kotlin.coroutines.Continuation) obj);
    }
}
