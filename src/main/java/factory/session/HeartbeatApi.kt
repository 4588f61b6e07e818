/*
 * Retrofit definition of the heartbeat call: a POST with reporting id, advertising id and extra
 * query parameters, returning the raw body.
 */
package factory.session

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface HeartbeatApi {
    @POST("/rest/data/v3/heartbeat-event")
    fun sendHeartbeatEvent(
        @Query("rId") rId: String?,
        @Query("adId") adId: String?,
        @QueryMap extras: Map<String, String>
    ): Call<ResponseBody>
}
