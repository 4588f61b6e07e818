package app.config2

import com.ixtenix.felis.core.config.dto.PostBodyData
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Path
import vk.o_2
import vk.u_2

@JvmSuppressWildcards
public interface TalkingFriendsApi {
    @o_2(
        "{baseUrl}/rest/talkingFriends/v5",
    )
    public suspend fun postTalkingFriends(
        @Path(
            value = "baseUrl",
            encoded = true,
        ) baseUrl: String,
        @u_2 queryparams: Map<String, String>,
        @Body data: PostBodyData,
    ): Response<ResponseBody>
}
