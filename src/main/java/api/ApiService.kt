package api

import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The Felis backend's user-state calls, made with the signed common query parameters.
 */
interface ApiService {

    @POST("/rest/user-state/v1/clean-user-data")
    suspend fun cleanUserData(@QueryMap params: Map<String, String>)
}
