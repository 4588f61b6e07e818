/*
 * Dagger factory whose get wraps the held provider in DoubleCheck.lazy and passes it to a new
 * MoshiJsonSerializer on every call; the provider is called at most once per Lazy, when its get is
 * first used.
 */
package injection;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProviderFactory implements Factory {
    public final Provider dependency;

    public ProviderFactory(final Provider dependency) {
        this.dependency = dependency;
    }

    @Override
    public Object get() {
        final Lazy lazyDependency = DoubleCheck.lazy(dependency);
        return new MoshiJsonSerializer(lazyDependency);
    }
}
