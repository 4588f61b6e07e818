/*
 * Supplies the API service for dependency injection: get() takes a Retrofit instance from the held
 * provider, creates the service interface from it and rejects a null result.
 */
package app.network

import api.ApiService
import dagger.internal.Factory
import dagger.internal.Preconditions
import retrofit2.Retrofit as b0_2

class ApiServiceProvider(val retrofitProvider: UserStateFactory.HttpClientProvider) : Factory<ApiService> {

    override fun get(): ApiService {
        val retrofit = retrofitProvider.get() as b0_2
        val create = retrofit.create(ApiService::class.java)
        Preconditions.checkNotNullFromProvides(create)
        return create
    }
}
