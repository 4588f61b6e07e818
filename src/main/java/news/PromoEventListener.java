/*
 * Listener with five callbacks receiving a URL, a manager, an action type or a flag.
 */
package news;

public interface PromoEventListener {
    void onUrl(String url);
    void onEvent(AbstractNewsManager manager);
    void onClose();
    void onAction(String actionType);
    void onAutoNewsReady(boolean isVisible);
}
