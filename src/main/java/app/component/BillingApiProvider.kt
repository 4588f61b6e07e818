/*
 * Dagger factory that builds a ReceiptVerifier service from the Retrofit instance that
 * retrofitProvider supplies. It throws if create returns null, and a non-Retrofit value fails the
 * cast.
 */
package app.component

import app.billing3.ReceiptVerifier
import dagger.internal.Factory
import dagger.internal.Preconditions
import retrofit2.Retrofit

class BillingApiProvider(
    val retrofitProvider: ServiceComponent.QueryParamsProvider
) : Factory<Any> {
    override fun get(): Any {
        val retrofit = retrofitProvider.get() as Retrofit
        val api = retrofit.create(ReceiptVerifier::class.java)
        Preconditions.checkNotNullFromProvides(api)
        return api
    }
}
