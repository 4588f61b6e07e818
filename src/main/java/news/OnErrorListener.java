/*
 * Receives the exception passed to notifyError when news parsing fails.
 */
package news;

public interface OnErrorListener {
    void onError(Exception oException);
}
