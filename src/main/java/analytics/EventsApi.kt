package analytics

import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface EventsApi {

    /**
     * Sends the events together with the query parameters to the v3 events path; the result comes
     * back wrapped in a Response.
     */
    @POST("/rest/data/v3/events")
    suspend fun sendEvents(
        @Body events: List<O7AnalyticsEvent>,
        @QueryMap queryParams: Map<String, String>
    ): Response<Unit>

}
