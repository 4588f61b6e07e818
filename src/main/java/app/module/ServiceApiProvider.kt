/*
 * Creates the TalkingFriendsApi implementation from the injected Retrofit, applying Dagger's null
 * check before returning it.
 */
package app.module

import app.config2.TalkingFriendsApi
import dagger.internal.Preconditions
import retrofit2.Retrofit
import dagger.internal.Factory
import javax.inject.Provider

internal class ServiceApiProvider(
    private val retrofitProvider: Provider<Retrofit>,
) : Factory<TalkingFriendsApi> {

    override fun get(): TalkingFriendsApi {
        val retrofit = retrofitProvider.get()
        // Every get call makes a new proxy from the Retrofit it was just given.
        val talkingFriendsApi = retrofit.create(TalkingFriendsApi::class.java)
        Preconditions.checkNotNullFromProvides(talkingFriendsApi)
        return talkingFriendsApi
    }

}
