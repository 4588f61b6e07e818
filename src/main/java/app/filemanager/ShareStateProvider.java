/*
 * Dagger factory that assembles a new FileManagerBindingImpl on each get call from a context
 * provider, a Share, an EngineMessenger and a coroutine scope. The first three come from the
 * injected providers. The scope is the app component's IO scope, taken from CoreServiceProvider's
 * shared holder and not from an injected provider.
 */
package app.filemanager;

import com.ixtenix.felis.share.Share;

import app.context.ContextProvider;
import app.di3.CoreServiceProvider;
import app.di3.ServiceLoaderProvider;
import app.di3.ShareProvider;
import app.engine.EngineMessenger;

import kotlinx.coroutines.CoroutineScope;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ShareStateProvider implements Factory {
    public final ServiceLoaderProvider stateProvider;
    public final ShareProvider shareProvider;
    public final Provider<EngineMessenger> configProvider;

    public ShareStateProvider( ServiceLoaderProvider  stateProvider,  ShareProvider  shareProvider,  Provider<EngineMessenger> configProvider) {
        this.stateProvider = stateProvider;
        this.shareProvider = shareProvider;
        this.configProvider = configProvider;
    }

    @Override
    public Object get()
    {
        // These casts throw ClassCastException if the providers yield other types.
        ContextProvider contextProvider = (ContextProvider) stateProvider.get();
        Share share = (Share) shareProvider.get();
        EngineMessenger config = configProvider.get();
        CoroutineScope scope = (CoroutineScope) CoreServiceProvider.CoreServiceProviderHolder.instance.get();
        return new FileManagerBindingImpl(contextProvider, share, config, scope);
    }
}
