package app.callback;

/**
 * Receives a result, completion, cancellation or error.
 *
 * @param <T> Type of result
 */
public interface ResultCallback<T> {
    /**
     * MainThreadCallback forwards each of these calls unchanged, posted to its handler.
     */
    void onSuccess(T result);

    /** Called before the work starts; a no-op unless overridden. */
    default void onStart() {
    }

    void onComplete();

    void onCancel();

    void onError(Exception error);
}
