/*
 * Each get builds a new Moshi with DynamicJsonAdapter registered; SingletonHolder shares one
 * factory, not one Moshi.
 */
package app.di

import com.a11.compliance.core.data.internal.persistence.model.DynamicJsonAdapter
import com.squareup.moshi.Moshi
import dagger.internal.Factory

internal class MoshiFactory : Factory<Moshi> {

    override fun get(): Moshi =
        Moshi.Builder()
            .add(DynamicJsonAdapter)
            .build()

    object SingletonHolder {

        val instance = MoshiFactory()
    }
}
