package requests

import com.ixtenix.felis.core.networking.client.CallNetworkRequest
import com.ixtenix.felis.core.networking.client.FelisHttpClient
import okhttp3.ResponseBody
import response.FelisResponse
import response.RequestOptionsBuilder
import retrofit2.Call

/**
 * Runs this Retrofit call through the Felis client, which applies the options' cache and retries.
 * A Unit answer has no body to parse, so the client is asked for a body-less answer.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T : Any> Call<ResponseBody>.execute(
    client: FelisHttpClient,
    clazz: Class<T>,
    configure: RequestOptionsBuilder.() -> Unit
): FelisResponse<T> = if (clazz == Unit::class.java) FelisResponse(client.execute(CallNetworkRequest(this), configure) as T)
    else client.execute(CallNetworkRequest(this), clazz, configure)
