/*
 * Wires user-support objects from an app-wide AppComponent together with the hosting
 * FragmentActivity. getSettings builds a UserSupportImpl, and showDialog fills fields of a dialog
 * fragment; both obtain a new UserSupportHelper from createHelper. The SharedPreferences provider
 * is memoized once per component in the constructor, so every helper from the same component
 * shares it. createHelper and PreferencesProvider cast the AppComponent to AppComponentImpl, so
 * they require that implementation.
 */
package app.usersupport;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.ixtenix.felis.core.config.Config;
import com.ixtenix.felis.usersupport.dialog.UserSupportDialogFragment;

import felis.component.NetworkComponent;

import dagger.internal.Preconditions;

import supporthelper.UserSupportHelper;

import app.component2.AppComponent;
import app.component2.AppComponentImpl;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;


import usersupport.UserSupportImpl;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.CoroutineDispatcher;

public final class UserSupportComponent implements UserSupportComponent2 {
    public final AppComponent provider;
    public final FragmentActivity fragment;
    public final Provider<SharedPreferences> sharedPreferences;

    public UserSupportComponent(AppComponent appComponent, FragmentActivity fragment) {
        this.provider = appComponent;
        this.fragment = fragment;
        // The DoubleCheck wrapper makes the preferences chain run at most once for this component.
        this.sharedPreferences = DoubleCheck.provider(new UserSupportPrefsProvider(new PreferencesProvider(appComponent)));
    }

    @Override
    public final UserSupportImpl getSettings() {
        UserSupportHelper createHelper = createHelper();
        AppComponent appComponent = this.provider;
        Config config = appComponent.getConfig();
        // Fails fast with an exception if the app component yields a null config, instead of
        // passing null on.
        Preconditions.checkNotNullFromComponent(config);
        CoroutineScope scope = appComponent.getDefaultScope();
        return new UserSupportImpl(createHelper, this.fragment, config, scope);
    }

    @Override
    public final void showDialog(UserSupportDialogFragment dialogFragment) {
        Config config = this.provider.getConfig();
        Preconditions.checkNotNullFromComponent(config);
        // Only assigns fields on the fragment, and each call gives it a freshly built helper.
        dialogFragment.config = config;
        dialogFragment.repository = createHelper();
    }

    public final UserSupportHelper createHelper() {
        AppComponentImpl impl = (AppComponentImpl) this.provider;
        NetworkComponent networkComponent = impl.getBannerProvider().get();
        Preconditions.checkNotNullFromComponent(networkComponent);
        // The Lazy over the shared provider delays reading preferences until the helper first
        // needs them.
        Lazy sharedPrefsProvider = DoubleCheck.lazy(this.sharedPreferences);
        Context context = impl.context;
        CoroutineDispatcher ioDispatcher = impl.getIoDispatcher().get();
        Preconditions.checkNotNullFromComponent(ioDispatcher);
        return new UserSupportHelper(networkComponent, sharedPrefsProvider, context, ioDispatcher);
    }

    public static final class PreferencesProvider implements Provider {
        public final AppComponent provider;

        public PreferencesProvider(AppComponent appComponent) {
            this.provider = appComponent;
        }

        @Override
        public final Object get() {
            // Supplies the application context field of AppComponentImpl to
            // UserSupportPrefsProvider.
            return ((AppComponentImpl) this.provider).context;
        }
    }
}
