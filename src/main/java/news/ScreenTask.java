package news;

import android.os.Bundle;
import android.os.RemoteException;

import app.lazy.LogUtils;

import m8.c0_2;
import m8.d6_2;
import m8.ea_2;
import m8.f_2;
import m8.g6_2;
import m8.g7_2;
import m8.ja_2;
import m8.ka_2;
import m8.m4_2;
import m8.na_2;
import m8.r8_2;

import org.slf4j.Logger;
import org.slf4j.Marker;

import common.StreamUtils;

import z7.l_2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one of several jobs chosen by taskType. Each case casts target and payload to its own
 * types, so a pair built for a different case fails with ClassCastException when run.
 */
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
                    // Case 0 requests the URL returned by tracker.identity and reads the body only
                    // on an error status. No success body is read.
                    connection = (HttpURLConnection) new URL(tracker.identity(url)).openConnection();
                    Marker marker = NewsInteractionTracker.interactionMarker;
                    // With 30000 ms for the read and 30000 ms for the connect, one request can
                    // hold its worker thread for about a minute.
                    connection.setReadTimeout(30000);
                    connection.setConnectTimeout(30000);
                    connection.setRequestProperty("USER-AGENT", "");
                    // Codes from 400 up read the error stream.
                    if (connection.getResponseCode() >= 400) {
                        InputStream errorStream = connection.getErrorStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        StreamUtils.copy(errorStream, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // The String(byte[]) constructor decodes with the platform default
                        // charset.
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
                // Each case returns so control never falls into the next case.
                return;
            case 1:
                j4.k_2 workLogger = j4.k_2.a();
                int code = l4.a_2.e;
                s4.v_2 spec = (s4.v_2) payload;
                workLogger.getClass();
                ((l4.a_2) target).a.d(spec);
                return;
            case 2:
                g6_2 receiver = (g6_2) target;
                receiver.d.W();
                ea_2 storage = receiver.d;
                storage.zzl().zzt();
                storage.X();
                na_2 appMetadata = (na_2) payload;
                l_2.d(appMetadata.a);
                storage.f(appMetadata);
                return;
            case 3:
                g7_2 manager = (g7_2) target;
                manager.zzt();
                manager.c();
                Bundle bundle = (Bundle) payload;
                String name = bundle.getString("name");
                String origin = bundle.getString("origin");
                l_2.d(name);
                l_2.d(origin);
                Object value = bundle.get("value");
                l_2.h(value);
                // When measurement is disabled, the bundle is dropped after a log line and no
                // property or events are built.
                if (!((d6_2) manager.a_5).e()) {
                    manager.zzj().n.b("Conditional property not set since app measurement is disabled");
                    return;
                }
                // Bundle.getLong returns 0 for a missing key, so an absent timestamp or timeout is
                // stored as 0.
                ja_2 property = new ja_2(bundle.getLong("triggered_timestamp"), value, name, origin);
                c0_2 triggeredEvent;
                c0_2 timedOutEvent;
                c0_2 expiredEvent;
                // All three events are built in one try. An IllegalArgumentException from any of
                // them drops the whole property silently, and nothing is stored.
                try {
                    ka_2 triggeredUtils = manager.zzq();
                    bundle.getString("app_id");
                    triggeredEvent = triggeredUtils.u(bundle.getString("triggered_event_name"), bundle.getBundle("triggered_event_params"), origin, 0L, true);
                    ka_2 timedOutUtils = manager.zzq();
                    bundle.getString("app_id");
                    timedOutEvent = timedOutUtils.u(bundle.getString("timed_out_event_name"), bundle.getBundle("timed_out_event_params"), origin, 0L, true);
                    ka_2 expiredUtils = manager.zzq();
                    bundle.getString("app_id");
                    expiredEvent = expiredUtils.u(bundle.getString("expired_event_name"), bundle.getBundle("expired_event_params"), origin, 0L, true);
                } catch (IllegalArgumentException unused) {
                    return;
                }
                f_2 conditionalProperty = new f_2(bundle.getString("app_id"), origin, property, bundle.getLong("creation_timestamp"), false, bundle.getString("trigger_event_name"), timedOutEvent, bundle.getLong("trigger_timeout"), triggeredEvent, bundle.getLong("time_to_live"), expiredEvent);
                manager.zzo().j(conditionalProperty);
                return;
            default:
                na_2 app = (na_2) payload;
                r8_2 client = (r8_2) target;
                m4_2 service = client.d;
                // With no bound service, the launch data is discarded. It is not queued for later.
                if (service == null) {
                    client.zzj().f.b("Discarding data. Failed to send app launch");
                    return;
                }
                try {
                    service.l(app);
                    client.zzh().l();
                    client.l(service, null, app);
                    client.u();
                    return;
                } catch (RemoteException e) {
                    client.zzj().f.a(e, "Failed to send app launch to the service");
                    return;
                }
        }
    }

    /**
     * Shortcut constructor for case 0. The message argument is not kept.
     */
    public ScreenTask(NewsInteractionTracker tracker, String url, String message) {
        this.taskType = 0;
        this.target = tracker;
        this.payload = url;
    }
}
