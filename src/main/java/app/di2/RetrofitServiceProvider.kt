/*
 * A Dagger factory that casts the injected provider's value to Retrofit and creates an EventsApi
 * service from it, throwing if the result is null.
 */
package app.di2

import analytics.EventsApi
import retrofit2.Retrofit
import dagger.internal.Factory
import dagger.internal.Preconditions

class RetrofitServiceProvider(
    private val retrofitProvider: PreferencesProvider,
) : Factory<EventsApi> {

    override fun get(): EventsApi {
        val service = (retrofitProvider.get() as Retrofit).create(EventsApi::class.java)
        Preconditions.checkNotNullFromProvides(service)
        return service
    }
}
