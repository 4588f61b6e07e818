package app.di2

import analytics.EventsApi
import tk.Retrofit

class RetrofitServiceProvider(
    private val retrofitProvider: PreferencesProvider,
) : ti.c_2 {

    override fun get(): EventsApi {
        // Expects the provider to yield a Retrofit instance. Any other type throws
        // ClassCastException.
        val service = (retrofitProvider.get() as Retrofit).create(EventsApi::class.java)
        ei.e0_2.i(service)
        return service
    }
}
