/*
 * Exposes values of an AppComponent through small Provider adapters for analytics, the application
 * context, the IO dispatcher and the session. It also hands out the PermissionsFactory that its
 * delegate factory produces. The fields start unset, so delegate must be assigned before
 * getFactory() runs, or that call throws NullPointerException.
 */
package app.session2;

import android.content.SharedPreferences;

import analytics3.BaseAnalytics;

import app.component2.AppComponent;
import app.component2.AppComponentImpl;

import app.permissions.PermissionRepository;

import com.ixtenix.felis.core.session.Session;

import news.e0_2;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionComponent implements PermissionsFactoryProvider {
    public SessionSupplier sessionProvider;
    public Provider<SharedPreferences> sharedPrefsProvider;
    public Provider<PermissionRepository> storeProvider;
    public Factory delegate;

    /**
     * Like SessionSupplier, this uses only AppComponent interface methods, so any AppComponent
     * implementation works here.
     */
    public static final class AnalyticsSupplier implements Provider {
        public final AppComponent component;

        public AnalyticsSupplier(AppComponent appComponent) {
            this.component = appComponent;
        }

        @Override
        public final Object get() {
            BaseAnalytics analytics = this.component.getAdConfig();
            e0_2.h(analytics);
            return analytics;
        }
    }

    public static final class ComponentSupplier implements Provider {
        public final AppComponent component;

        public ComponentSupplier(AppComponent appComponent) {
            this.component = appComponent;
        }

        @Override
        public final Object get() {
            // Casts to AppComponentImpl to read its context field, so this supplier, like
            // DispatcherSupplier, works only with that implementation and throws
            // ClassCastException for any other.
            return ((AppComponentImpl) this.component).context;
        }
    }

    public static final class DispatcherSupplier implements Provider {
        public final AppComponent component;

        public DispatcherSupplier(AppComponent appComponent) {
            this.component = appComponent;
        }

        @Override
        public final Object get() {
            kotlinx.coroutines.e_2 dispatcher = ((AppComponentImpl) this.component).ioDispatcher.get();
            e0_2.h(dispatcher);
            return dispatcher;
        }
    }

    public static final class SessionSupplier implements Provider {
        public final AppComponent component;

        public SessionSupplier(AppComponent appComponent) {
            this.component = appComponent;
        }

        @Override
        public final Object get() {
            Session session = this.component.getSession();
            e0_2.h(session);
            return session;
        }
    }

    @Override
    public final PermissionsFactory getFactory() {
        // Each call asks the delegate again; whether the same factory comes back depends on the
        // delegate.
        return (PermissionsFactory) this.delegate.get();
    }
}
