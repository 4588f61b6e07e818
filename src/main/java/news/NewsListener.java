/*
 * Passes each result it receives to the plugin's showNews with the force flag false.
 */
package news;

import org.slf4j.Logger;
import org.slf4j.Marker;

import app.lazy.LogUtils;

public final class NewsListener {
    public final NewsPlugin plugin;

    public NewsListener(NewsPlugin newsPlugin) {
        this.plugin = newsPlugin;
    }

    public final void onResult(Object e) {
        Logger logger = LogUtils.getLogger();
        Marker marker = NewsPlugin.LOG_MARKER;
        logger.getClass();
        // Because the force flag is false, a null result clears the plugin's current button
        // handler and reports onAction(null).
        this.plugin.showNews(e, false);
    }
}
