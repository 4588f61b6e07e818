/*
 * Wraps a ResultCallback so that each of the five events is handed to a Handler as a posted
 * Runnable and reaches the delegate later on that handler's thread, in the order the events were
 * posted. The calling thread returns at once, and the delegate never runs inside the call itself.
 */
package app.callback;

import android.os.Handler;

public final class MainThreadCallback<V> implements ResultCallback<V> {
    public final ResultCallback<V> delegate;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * delivery happens on that thread, and construction on a thread with no Looper throws.
     */
    public final Handler handler = new Handler();

    public MainThreadCallback(ResultCallback<V> callback) {
        this.delegate = callback;
    }

    @Override
    public final void onStart() {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                delegate.onStart();
            }
        });
    }

    @Override
    public final void onSuccess(V value) {
        // The posted Runnable captures value and passes it on when the handler runs, so a mutable
        // result changed in between is seen in its changed state.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSuccess(value);
            }
        });
    }

    @Override
    public final void onComplete() {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                delegate.onComplete();
            }
        });
    }

    @Override
    public final void onCancel() {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                delegate.onCancel();
            }
        });
    }

    @Override
    public final void onError(Exception error) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                delegate.onError(error);
            }
        });
    }
}
