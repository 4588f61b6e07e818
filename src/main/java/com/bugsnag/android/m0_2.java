/*
 * Runnable that runs one of three tasks chosen by kind, with its inputs held in the untyped fields
 * d, b and c. Kind 0 tries to deliver a payload and, by the ordinal of the result, logs success,
 * stores the event for a later send, or logs a problem. Kind 1 prepares handler.d and passes an
 * entry and target to it. Any other kind fetches an id through a remote interface into a shared
 * AtomicReference, under that reference's monitor, and then notifies the thread waiting on it.
 */
package com.bugsnag.android;

import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicReference;

import m8.g6_2;
import m8.ja_2;
import m8.m4_2;
import m8.na_2;
import m8.r8_2;
import m8.y6_2;

public final class m0_2 implements Runnable {

    public final int a;
    public final Object d;
    public final Object b;
    public final Object c;

    /**
     * The first argument goes to d, the second to b and the third to c; each task casts these
     * fields to the types it expects.
     */
    public m0_2(Object first, Object second, Object third, int kind) {
        this.a = kind;
        this.d = first;
        this.b = second;
        this.c = third;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                n0_2 delegate = (n0_2) this.d;
                h1_2 payload = (h1_2) this.b;
                Logger logger = delegate.a;
                logger.e("DeliveryDelegate#deliverPayloadInternal() - attempting event delivery");
                z6.h_2 config = delegate.c;
                o0_2 params = config.a(payload);
                // Ordinal 0 logs success, 1 saves the event, 2 logs a problem, and any other
                // ordinal returns quietly.
                int result = config.p.b(payload, params).ordinal();
                if (result != 0) {
                    if (result == 1) {
                        logger.g("Could not send event(s) to Bugsnag, saving to disk to send later");
                        // Only ordinal 1 hands the event held in c to store b for a later send;
                        // ordinal 2 drops it after logging.
                        delegate.b.h((e1_2) this.c);
                        return;
                    } else if (result == 2) {
                        logger.g("Problem sending event to Bugsnag");
                        return;
                    } else {
                        return;
                    }
                } else {
                    logger.a("Sent 1 new event to Bugsnag");
                    return;
                }
            case 1:
                g6_2 handler = (g6_2) this.d;
                ja_2 entry = (ja_2) this.b;
                na_2 target = (na_2) this.c;
                // W() runs first on both paths; o is then used when entry.zza() is null, and v
                // otherwise.
                handler.d.W();
                if (entry.zza() == null) {
                    handler.d.o(entry.b, target);
                    return;
                } else {
                    handler.d.v(entry, target);
                    return;
                }
            default:
                r8_2 service = (r8_2) this.d;
                AtomicReference reference = (AtomicReference) this.b;
                na_2 appTarget = (na_2) this.c;
                // All the work runs while holding the reference's monitor, which the notify in
                // finally needs; calling notify without it throws IllegalMonitorStateException.
                synchronized (reference) {
                    try {
                        // Without storage consent, the saved id is cleared in both places, the
                        // reference is set to null, and the task returns; finally still notifies.
                        if (!service.zzk().p().i(y6_2.a_2.ANALYTICS_STORAGE)) {
                            service.zzj().k.b("Analytics storage consent denied; will not get app instance id");
                            service.zzm().H(null);
                            service.zzk().h.b(null);
                            reference.set(null);
                            return;
                        }
                        m4_2 remote = service.d;
                        // With no remote, the reference is left unchanged, but the waiter is still
                        // woken by finally.
                        if (remote == null) {
                            service.zzj().f.b("Failed to get app instance id");
                            return;
                        }
                        reference.set(remote.w(appTarget));
                        String id = (String) reference.get();
                        // A null id is not saved anywhere, but u() still runs.
                        if (id != null) {
                            service.zzm().H(id);
                            service.zzk().h.b(id);
                        }
                        service.u();
                    } catch (RemoteException e) {
                        // A RemoteException is only logged; other exceptions propagate, and in
                        // every case the finally block notifies first.
                        service.zzj().f.a(e, "Failed to get app instance id");
                    } finally {
                        // Wakes the thread waiting for the result
                        reference.notify();
                    }
                }
                return;
        }
    }
}
