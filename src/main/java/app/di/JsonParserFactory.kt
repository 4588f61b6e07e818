/*
 * Wraps the Moshi provider in DoubleCheck.lazy, so each parser creates its Moshi on first use and
 * then reuses it.
 */
package app.di

import app.compliance.persistence.MoshiJsonParser
import com.squareup.moshi.Moshi
import dagger.internal.DoubleCheck
import dagger.internal.Factory
import dagger.internal.Provider

internal class JsonParserFactory(
    private val moshiProvider: Provider<Moshi>
) : Factory<MoshiJsonParser> {

    override fun get(): MoshiJsonParser =
        MoshiJsonParser(DoubleCheck.lazy(moshiProvider))
}
