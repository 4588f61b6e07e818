/*
 * Builds UserStateImpl objects for a FragmentActivity from pieces of the app component. The
 * constructor stacks an ApiServiceProvider on HttpClientProvider, so the Retrofit instance is
 * fetched only when the API is first needed. getUserState then adds query parameters, environment
 * info and two coroutine scopes.
 */
package app.network;

import androidx.fragment.app.FragmentActivity;

import com.ixtenix.felis.core.networking.CommonQueryParamsProvider;
import com.ixtenix.felis.userstate.UserStateImpl;

import app.component2.AppComponent;
import app.component2.AppComponentImpl;
import app.device.EnvironmentInfo;

import dagger.internal.Preconditions;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;


import retrofit2.Retrofit;

import kotlinx.coroutines.CoroutineScope;

public final class UserStateFactory implements UserStateProvider {
    public final FragmentActivity fragment;
    public final AppComponent component;
    public final ApiServiceProvider userStateProvider;

    public UserStateFactory(final AppComponent component, final FragmentActivity fragment) {
        this.fragment = fragment;
        this.component = component;
        this.userStateProvider = new ApiServiceProvider(new HttpClientProvider(component));
    }

    @Override
    public final UserStateImpl getUserState() {
        // DoubleCheck.lazy builds the API at most once per Lazy. Each getUserState call makes a
        // new Lazy, though, so separate UserStateImpl objects do not share one API instance.
        final dagger.Lazy userStateApi = DoubleCheck.lazy(this.userStateProvider);
        // The casts to AppComponentImpl, here and in HttpClientProvider, throw ClassCastException
        // for any other AppComponent implementation.
        final CommonQueryParamsProvider query = ((AppComponentImpl)component).getCommonQueryParamsProvider().get();
        Preconditions.checkNotNull(query);
        final EnvironmentInfo environment = component.getEnvironmentInfo();
        final CoroutineScope ioScope = component.getIoScope();
        // The variable named defaultScope holds the component's main scope.
        final CoroutineScope defaultScope = component.getMainScope();
        return new UserStateImpl(fragment, userStateApi, query, environment, ioScope, defaultScope);
    }

    public static final class HttpClientProvider implements Provider {
        public final AppComponent component;

        public HttpClientProvider(final AppComponent component) {
            this.component = component;
        }

        @Override
        public final Object get() {
            final Retrofit retrofit = ((AppComponentImpl)component).getSerializer().get();
            Preconditions.checkNotNull(retrofit);
            return retrofit;
        }
    }
}
