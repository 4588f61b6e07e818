/*
 * Runs one of several jobs chosen by taskType, casting target and payload to the types that job
 * needs. Case 0 forwards a manager to the NewsPlugin callbacks. Case 2 fills an AtomicReference
 * and wakes a waiting thread. Case 5 hands a service object to a client under a lock. The other
 * cases make calls on objects whose types are not described here. Constructing the task does
 * nothing until run is called.
 */
package news;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.o1_2;

import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.CompletableJob;

import m8.d6_2;
import m8.e0_2;
import m8.e9_2;
import m8.ea_2;
import m8.f_2;
import m8.g5_2;
import m8.g6_2;
import m8.g7_2;
import m8.ka_2;
import m8.m4_2;
import m8.m9_2;
import m8.na_2;
import m8.r8_2;
import m8.v4_2;
import m8.y6_2;

import r4.a_2;

import work.storage.f0_2;
import work.storage.v_2;

import z7.l_2;

public final class ServiceTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object payload;

    public ServiceTask(Object target, int taskType, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    private final void fetchConfigValue() {
        // The reference is set and notify is called while holding its monitor, as Object.notify
        // requires. Calling notify in finally wakes a thread waiting on the reference even if
        // computing the value throws.
        synchronized ((AtomicReference) this.payload) {
            try {
                ((AtomicReference) this.payload).set(((g7_2) this.target).zze().p(((g7_2) this.target).zzg().h(), e0_2.L));
            } finally {
                ((AtomicReference) this.payload).notify();
            }
        }
    }

    private final void onServiceConnected() {
        // The whole hand-over happens under the target's lock. Field a is cleared first, whether
        // or not the service is then handed over.
        synchronized ((e9_2) this.target) {
            ((e9_2) this.target).a = false;
            // The service is handed to the client only when c.p() returns false. The client then
            // gets zzt(), has the service stored in d, and then gets u() and t(), in that order.
            if (!((e9_2) this.target).c.p()) {
                ((e9_2) this.target).c.zzj().m.b("Connected to remote service");
                r8_2 client = ((e9_2) this.target).c;
                m4_2 service = (m4_2) this.payload;
                client.zzt();
                client.d = service;
                client.u();
                client.t();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                // Does nothing when the plugin has no callbacks.
                PromoEventListener callbacks = ((NewsPlugin) this.target).callbacks;
                if (callbacks != null) {
                    callbacks.onEvent((AbstractNewsManager) this.payload);
                    return;
                }
                return;
            case 1:
                g6_2 service = (g6_2) this.target;
                ea_2 storage = service.d;
                storage.W();
                f_2 conditionalProperty = (f_2) this.payload;
                Object value = conditionalProperty.c.zza();
                if (value == null) {
                    storage.getClass();
                    String appId = conditionalProperty.a;
                    l_2.h(appId);
                    na_2 app = storage.I(appId);
                    if (app != null) {
                        storage.q(conditionalProperty, app);
                        return;
                    }
                    return;
                }
                storage.getClass();
                String appId = conditionalProperty.a;
                l_2.h(appId);
                na_2 app = storage.I(appId);
                if (app != null) {
                    storage.E(conditionalProperty, app);
                    return;
                }
                return;
            case 2:
                fetchConfigValue();
                return;
            case 3:
                g7_2 manager = (g7_2) this.target;
                m9_2 sessionManager = manager.zzp();
                Long sessionId;
                // The session id is null in three cases: the consent check fails, j returns true
                // for the current time, or the stored value r.a() is 0. Otherwise it is the stored
                // value.
                if (!sessionManager.zzk().p().i(y6_2.a_2.ANALYTICS_STORAGE)) {
                    sessionManager.zzj().k.b("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    g5_2 sessionState = sessionManager.zzk();
                    d8.b_2 clock = (d8.b_2) sessionManager.zzb();
                    clock.getClass();
                    if (sessionState.j(System.currentTimeMillis()) || sessionManager.zzk().r.a() == 0) {
                        sessionId = null;
                    } else {
                        sessionId = Long.valueOf(sessionManager.zzk().r.a());
                    }
                }
                o1_2 receiver = (o1_2) this.payload;
                if (sessionId != null) {
                    ka_2 utils = ((d6_2) manager.a_5).l;
                    d6_2.b(utils);
                    utils.A(receiver, sessionId.longValue());
                    return;
                }
                try {
                    // A null id is sent to the receiver as f(null). A RemoteException from that
                    // call is logged and not rethrown.
                    receiver.f(null);
                    return;
                } catch (RemoteException e) {
                    v4_2 log = ((d6_2) manager.a_5).i;
                    d6_2.d(log);
                    log.f.a(e, "getSessionId failed with exception");
                    return;
                }
            case 4:
                ((g7_2) this.target).m((Boolean) this.payload, true);
                return;
            case 5:
                onServiceConnected();
                return;
            default:
                a_2 scheduler = (a_2) this.target;
                // The payload string selects the spec. Nothing happens unless a spec is found and
                // b() returns true.
                v_2 spec = scheduler.a.f.c((String) this.payload);
                if (spec != null && spec.b()) {
                    Object lock = scheduler.c;
                    // Under lock c, the spec and its new job are stored in f and g under the same
                    // f0_2.a(spec) key, so both maps change together.
                    synchronized (lock) {
                        scheduler.f.put(f0_2.a(spec), spec);
                        a_2 current = (a_2) this.target;
                        CompletableJob job = o4.h_2.a(current.h, spec, current.b.c(), (a_2) this.target);
                        scheduler.g.put(f0_2.a(spec), job);
                    }
                    return;
                }
                return;
        }
    }
}
