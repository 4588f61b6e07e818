package analytics

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent
import tk.a0_2

interface EventsApi {

    /**
     * Sends the events together with the query parameters to the v3 events path; the result comes
     * back wrapped in a0_2.
     */
    @vk.o_2("/rest/data/v3/events")
    suspend fun sendEvents(
        @vk.a_2 events: List<O7AnalyticsEvent>,
        @vk.u_2 queryParams: Map<String, String>
    ): a0_2<Unit>

}
