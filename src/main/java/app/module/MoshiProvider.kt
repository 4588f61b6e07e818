/*
 * Builds a Moshi instance with StringListAdapter bound to the StringList type and BooleanAdapter
 * added as a general adapter.
 */
package app.module

import com.ixtenix.felis.core.networking.util.BooleanAdapter
import injection.StringListAdapter
import com.squareup.moshi.Moshi
import injection.StringList
import dagger.internal.Factory

internal class MoshiProvider : Factory<Moshi> {

    internal class InstanceHolder {
        companion object {
            /**
             * Shared provider instance; the provider holds no state.
             */
            internal val instance: MoshiProvider =
                MoshiProvider()

        }
    }

    override fun get(): Moshi {
        val stringListAdapter = StringListAdapter()
        val booleanAdapter = BooleanAdapter()

        // Each get call builds a new Moshi with new adapter objects.
        return Moshi.Builder()
            .add(StringList::class.java, stringListAdapter)
            .add(booleanAdapter)
            .build()
    }

}
