/*
 * Builds a new FelisCountryManagerBinding on each get() call by pairing a CountryManager read from
 * ServiceProvider's static singleton holder with the coroutine scope supplied by the injected
 * ActivityLifecycleScopeProvider.
 */
package app.account;

import app.config5.CountryManager;
import app.di3.ActivityLifecycleScopeProvider;
import app.di3.ServiceProvider;

import kotlinx.coroutines.CoroutineScope;

import dagger.internal.Factory;

public final class AccountProvider implements Factory {
    public final ActivityLifecycleScopeProvider innerProvider;

    public AccountProvider(ActivityLifecycleScopeProvider innerProvider) {
        this.innerProvider = innerProvider;
    }

    @Override
    public Object get() {
        // The CountryManager comes from the static holder, not from the constructor, so passing a
        // different provider cannot change which manager is used.
        CountryManager countryManager = (CountryManager) ServiceProvider.SingletonHolder.INSTANCE.getInstance().get();
        CoroutineScope activityScope = (CoroutineScope) innerProvider.get();
        return new FelisCountryManagerBinding(countryManager, activityScope);
    }
}
