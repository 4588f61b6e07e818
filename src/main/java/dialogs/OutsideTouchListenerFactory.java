/*
 * A Dagger factory that builds a new UserSupportImpl on each get(), from the engine messenger and
 * the object taken from viewModelFactoryProvider, cast to UserSupport. Nothing is cached, so every
 * request returns a separate instance.
 */
package dialogs;

import app.engine.EngineMessenger;

import app.di3.ViewModelFactoryProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

import usersupport.UserSupport;

public final class OutsideTouchListenerFactory implements Factory {

    public final Provider<EngineMessenger> engineMessengerProvider;
    public final ViewModelFactoryProvider viewModelFactoryProvider;

    public OutsideTouchListenerFactory(Provider provider, ViewModelFactoryProvider viewModelFactoryProvider) {
        this.engineMessengerProvider = provider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public Object get() {
        return new UserSupportImpl(engineMessengerProvider.get(), (UserSupport) viewModelFactoryProvider.get());
    }
}
