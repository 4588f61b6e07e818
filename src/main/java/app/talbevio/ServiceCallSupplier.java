package app.talbevio;


/**
 * Who waits for a button image: dispatchCallback casts the fields to the manual news manager
 * (TalbeVioPlugin) and its BaseContext.
 */
public final class ServiceCallSupplier {

    public final Object coroutine;
    public final Object context;

    public ServiceCallSupplier(Object coroutine, Object context) {
        this.coroutine = coroutine;
        this.context = context;
    }
}
