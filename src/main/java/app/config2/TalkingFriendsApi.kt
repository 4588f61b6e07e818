/*
 * Retrofit declaration of a POST call that sends PostBodyData with caller-supplied query
 * parameters and returns the raw response body.
 */
package app.config2

import com.ixtenix.felis.core.config.dto.PostBodyData
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

@JvmSuppressWildcards
public interface TalkingFriendsApi {
    @POST(
        "{baseUrl}/rest/talkingFriends/v5",
    )
    public suspend fun postTalkingFriends(
        @Path(
            value = "baseUrl",
            encoded = true,
        ) baseUrl: String,
        @QueryMap queryparams: Map<String, String>,
        @Body data: PostBodyData,
    ): Response<ResponseBody>
}
