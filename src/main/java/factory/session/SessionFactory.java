/*
 * Builds a HeartbeatTriggerImpl from a session, a UID retriever, a request and a repository. The
 * request and repository come from calling the other two session factories' get(), so each trigger
 * receives its own new HeartbeatRequest and HeartbeatRepository. The scope provider is passed as a
 * Lazy.
 */
package factory.session;

import app.module.CoroutineScopeProvider;

import com.ixtenix.felis.core.session.Session;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;


import uid.UidRetriever;

public final class SessionFactory implements Factory {
    public final Provider<Session> sessionProvider;
    public final Provider<UidRetriever> userDataProvider;
    public final QueryParamsFactory serviceFactory;
    public final DataStoreFactory dataStoreFactory;
    public final CoroutineScopeProvider schemeFactory;

    public SessionFactory(Provider<Session> sessionProvider, Provider<UidRetriever> userDataProvider, QueryParamsFactory serviceFactory, DataStoreFactory dataStoreFactory, CoroutineScopeProvider schemeProvider) {
        this.sessionProvider = sessionProvider;
        this.userDataProvider = userDataProvider;
        this.serviceFactory = serviceFactory;
        this.dataStoreFactory = dataStoreFactory;
        this.schemeFactory = schemeProvider;
    }

    @Override
    public Object get() {
        // The argument order must match HeartbeatTriggerImpl's constructor. The casts on
        // serviceFactory and dataStoreFactory rely on those factories returning exactly these
        // types.
        return new HeartbeatTriggerImpl((Session) this.sessionProvider.get(), (UidRetriever) this.userDataProvider.get(), (HeartbeatRequest) this.serviceFactory.get(), (HeartbeatRepository) this.dataStoreFactory.get(), DoubleCheck.lazy(this.schemeFactory));
    }
}
