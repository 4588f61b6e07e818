package app.module

import com.ixtenix.felis.core.networking.util.BooleanAdapter
import injection.StringListAdapter
import pi.Moshi
import pi.d0_2
import dagger.internal.Factory

internal class MoshiProvider : Factory<Moshi> {

    internal class InstanceHolder {
        companion object {
            internal val instance: MoshiProvider =
                MoshiProvider()

        }
    }

    /**
     * Every call builds a new Moshi with fresh adapters; the instance holder shares the provider,
     * not the Moshi.
     */
    override fun get(): Moshi {
        val stringListAdapter = StringListAdapter()
        val booleanAdapter = BooleanAdapter()

        return Moshi.Builder()
            .add(d0_2(stringListAdapter))
            .add(booleanAdapter)
            .build()
    }

}
