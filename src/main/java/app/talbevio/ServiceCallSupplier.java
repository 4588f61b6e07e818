package app.talbevio;

import provider.Request;
import callback.Loader;
import q7.Guard;

/**
 * Both fields are untyped. execute() needs a Loader and a Request, while dispatchCallback casts
 * the same fields to FindPurchaseCoroutine and BaseContext, so one instance can serve only one of
 * these uses.
 */
public final class ServiceCallSupplier implements Guard.Action {

    public final Object coroutine;
    public final Object context;

    public ServiceCallSupplier(Object coroutine, Object context) {
        this.coroutine = coroutine;
        this.context = context;
    }

    @Override
    public Object execute() {
        return ((Loader) this.coroutine).source.query((Request) this.context);
    }
}
