/*
 * Runs one queued task chosen by taskType on target with payload. run() casts both to the types
 * its branch expects, so a task built with a mismatched target or payload fails with
 * ClassCastException only when it runs. Branch 1 passes a spec to a field of target, branch 2
 * hands app metadata to storage, branch 3 turns a Bundle into a conditional property, and every
 * other taskType sends an app launch.
 */
package news;

import android.os.Bundle;
import android.os.RemoteException;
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
import z7.l_2;

/**
 * The cases of {@link ScreenTask} other than 0: R8-merged copies of WorkManager and Firebase
 * Analytics internals. No program code creates them and they reach those libraries' private
 * members; kept here, out of the build (excluded-sources.txt).
 */
public final class ScreenTaskLibraryCases {
    /**
     * Picks the branch of run(); 0 and any value outside 1 to 3 take the default branch, so no
     * taskType is rejected.
     */
    public final int taskType;
    public final Object target;
    public final Object payload;

    public ScreenTaskLibraryCases(Object target, int taskType, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    public final void run() {
        Object target = this.target;
        Object payload = this.payload;
        switch (taskType) {
            case 1:
                j4.k_2 workLogger = j4.k_2.a();
                int code = l4.a_2.e;
                s4.v_2 spec = (s4.v_2) payload;
                workLogger.getClass();
                ((l4.a_2) target).a.d(spec);
                return;
            case 2:
                // Both storage calls run before the payload is cast, so they have already happened
                // if that cast fails.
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
                // The property is built only when this check passes; otherwise the message is
                // logged and nothing is stored.
                if (!((d6_2) manager.a_5).e()) {
                    manager.zzj().n.b("Conditional property not set since app measurement is disabled");
                    return;
                }
                ja_2 property = new ja_2(bundle.getLong("triggered_timestamp"), value, name, origin);
                c0_2 triggeredEvent;
                c0_2 timedOutEvent;
                c0_2 expiredEvent;
                // All three events are built before the property. If any of them throws
                // IllegalArgumentException the whole property is dropped without a log line, so a
                // bundle with one bad event stores nothing.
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
                // Bundle.getLong gives 0 for a missing key, so an absent creation_timestamp,
                // trigger_timeout or time_to_live reaches the property as 0.
                f_2 conditionalProperty = new f_2(bundle.getString("app_id"), origin, property, bundle.getLong("creation_timestamp"), false, bundle.getString("trigger_event_name"), timedOutEvent, bundle.getLong("trigger_timeout"), triggeredEvent, bundle.getLong("time_to_live"), expiredEvent);
                manager.zzo().j(conditionalProperty);
                return;
            default:
                na_2 app = (na_2) payload;
                r8_2 client = (r8_2) target;
                m4_2 service = client.d;
                // With no service the launch is logged and dropped here, and no retry is made.
                if (service == null) {
                    client.zzj().f.b("Discarding data. Failed to send app launch");
                    return;
                }
                // The follow-up calls run only after service.l returns. A RemoteException skips
                // them and is logged rather than thrown.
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
}
