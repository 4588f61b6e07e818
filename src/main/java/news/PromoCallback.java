/*
 * Failure callbacks: onParseFailed for skipped creatives, onLoadFailed for undecodable button
 * text.
 */
package news;

public interface PromoCallback {
    void onParseFailed();
    void onLoadFailed();
}
