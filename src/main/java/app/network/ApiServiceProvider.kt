package app.network

import app.api.ApiService
import ti.c_2
import tk.b0_2

class ApiServiceProvider(val retrofitProvider: UserStateFactory.HttpClientProvider) : c_2<ApiService> {

    override fun get(): ApiService {
        // The cast throws ClassCastException unless the provider returns a b0_2.
        val retrofit = retrofitProvider.get() as b0_2
        val create = retrofit.b(ApiService::class.java)
        ei.e0_2.i(create)
        return create
    }
}
