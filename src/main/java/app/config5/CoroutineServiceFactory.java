package app.config5;

import kotlinx.coroutines.e_2;

import ti.c_2;

public final class CoroutineServiceFactory implements c_2 {
    public final ti.a_2 contextProvider;
    public final ui.a_2<e_2> coroutineScopeProvider;

    public CoroutineServiceFactory(ti.a_2 analyticsFactory, ui.a_2 provider) {
        this.contextProvider = analyticsFactory;
        this.coroutineScopeProvider = provider;
    }

    @Override
    public Object get() {
        // contextProvider goes through ti.b_2.b instead of get(), so the repository receives that
        // result rather than a resolved value.
        si.a_2 provider = ti.b_2.b(this.contextProvider);
        e_2 coroutineScope = this.coroutineScopeProvider.get();
        return new CountryManagerRepository(coroutineScope, provider);
    }
}
