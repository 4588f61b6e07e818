/*
 * Dagger factory that hands out the shared AuthenticationDelegate.INSTANCE on every call, and the
 * nested holder keeps one factory object for reuse.
 */
package app.di3;

import com.ixtenix.felis.authentication.AuthenticationDelegate;

import dagger.internal.Factory;

public final class AuthenticationProvider implements Factory {
    @Override
    public Object get() {
        app.di3.ModuleLocator.companion.getClass();
        return AuthenticationDelegate.INSTANCE;
    }

    public static final class AuthenticationProviderHolder {
        public static final app.di3.AuthenticationProvider instance = new app.di3.AuthenticationProvider();
    }
}
