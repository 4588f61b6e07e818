/*
 * Builds Retrofit on the injected OkHttpClient, with Moshi as the JSON converter.
 */
package app.module

import okhttp3.OkHttpClient
import com.squareup.moshi.Moshi
import retrofit2.Retrofit
import dagger.internal.Factory
import javax.inject.Provider
import retrofit2.converter.moshi.MoshiConverterFactory

internal class RetrofitProvider(
    private val okHttpClientProvider: Provider<OkHttpClient>,
    private val moshiProvider: Provider<Moshi>
) : Factory<Retrofit> {

    /**
     * A client and a Moshi are fetched on each call, so whether they are reused depends on how
     * those providers are scoped.
     */
    override fun get(): Retrofit {
        val okHttpClient = okHttpClientProvider.get()
        val moshi = moshiProvider.get()
        // Requests are routed by the interceptors, so the base URL is only a placeholder
        return Retrofit.Builder()
            .baseUrl("https://localhost/")
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(okHttpClient)
            .build()
    }

}
