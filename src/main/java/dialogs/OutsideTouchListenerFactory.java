package dialogs;

import app.engine.EngineMessenger;

import app.di3.ViewModelFactoryProvider;

import ti.c_2;

import usersupport.UserSupport;

public final class OutsideTouchListenerFactory implements c_2 {

    public final ui.a_2<EngineMessenger> engineMessengerProvider;
    public final ViewModelFactoryProvider viewModelFactoryProvider;

    public OutsideTouchListenerFactory(ui.a_2 provider, ViewModelFactoryProvider viewModelFactoryProvider) {
        this.engineMessengerProvider = provider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public Object get() {
        return new UserSupportConnector(engineMessengerProvider.get(), (UserSupport) viewModelFactoryProvider.get());
    }
}
