package injection;

import si.a_2;
import ti.b_2;
import ti.c_2;
import ti.e_2;

public final class ProviderFactory implements c_2 {
    public final e_2 dependency;

    public ProviderFactory(final e_2 dependency) {
        this.dependency = dependency;
    }

    @Override
    public Object get() {
        final a_2 lazyDependency = b_2.b(dependency);
        return new MoshiJsonSerializer(lazyDependency);
    }
}
