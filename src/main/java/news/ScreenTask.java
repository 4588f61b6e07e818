/*
 * Runs a network job off the caller's thread; only case 0 is handled. That case requests the URL,
 * mapped through the tracker's identity method, on a plain HttpURLConnection with 30-second
 * connect and read timeouts and an empty user agent. A failed request is swallowed and the
 * connection is always disconnected in finally. The tracker-and-URL constructor is the one
 * NewsPlugin uses to send a button impression once.
 */
package news;


import app.lazy.LogUtils;


import org.slf4j.Logger;
import org.slf4j.Marker;

import common.StreamUtils;


import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ScreenTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object payload;

    public ScreenTask(Object target, int taskType, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        Object target = this.target;
        Object payload = this.payload;
        switch (taskType) {
            case 0:
                NewsInteractionTracker tracker = (NewsInteractionTracker) target;
                String url = (String) payload;
                try {
                    // openConnection does not send anything; the request goes out when
                    // getResponseCode is called below.
                    connection = (HttpURLConnection) new URL(tracker.identity(url)).openConnection();
                    Marker marker = NewsInteractionTracker.interactionMarker;
                    connection.setReadTimeout(30000);
                    connection.setConnectTimeout(30000);
                    connection.setRequestProperty("USER-AGENT", "");
                    // Codes from 400 up read the error stream.
                    if (connection.getResponseCode() >= 400) {
                        InputStream errorStream = connection.getErrorStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        StreamUtils.copy(errorStream, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // The bytes are decoded with the platform's default charset.
                        String errorBody = new String(byteArray);
                        if (!errorBody.isEmpty()) {
                            LogUtils.getLogger().getClass();
                        }
                    }
                } catch (Exception ignored) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    Logger logger = LogUtils.getLogger();
                    Marker marker = NewsInteractionTracker.interactionMarker;
                    logger.getClass();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return;
            default:
                // Any task type other than 0 throws an IllegalArgumentException.
                throw new IllegalArgumentException("case " + taskType + " is library code, see ScreenTaskLibraryCases");
        }
    }

    /**
     * Always selects case 0; the message argument is not stored.
     */
    public ScreenTask(NewsInteractionTracker tracker, String url, String message) {
        this.taskType = 0;
        this.target = tracker;
        this.payload = url;
    }
}
