/*
 * Creates the HeartbeatApi implementation from the injected Retrofit, applying Dagger's null check
 * before returning it.
 */
package app.module

import dagger.internal.Preconditions
import factory.session.HeartbeatApi
import retrofit2.Retrofit
import dagger.internal.Factory
import javax.inject.Provider

internal class RetrofitServiceProvider(
    private val retrofitProvider: Provider<Retrofit>,
) : Factory<HeartbeatApi> {

    override fun get(): HeartbeatApi {
        val retrofit = retrofitProvider.get()
        // Retrofit builds a dynamic proxy whose requests come from the interface's annotations.
        val heartbeatApi = retrofit.create(HeartbeatApi::class.java)
        Preconditions.checkNotNullFromProvides(heartbeatApi)
        return heartbeatApi
    }

}
