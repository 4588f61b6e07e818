/*
 * Creates the Retrofit-backed implementation of NetworkApi from the injected Retrofit, checking
 * that the result is not null.
 */
package app.module

import dagger.internal.Preconditions
import networking2.NetworkApi
import retrofit2.Retrofit
import dagger.internal.Factory
import javax.inject.Provider

internal class GameApiProvider(
    private val retrofitProvider: Provider<Retrofit>,
) : Factory<NetworkApi> {

    override fun get(): NetworkApi {
        val retrofit = retrofitProvider.get()
        // Each get call makes a new proxy object.
        val networkApi = retrofit.create(NetworkApi::class.java)
        Preconditions.checkNotNullFromProvides(networkApi)
        return networkApi
    }

}
