/*
 * Reacts to state changes by passing the n3_2 payload of y2_2.t_2 events to the handler; all other
 * events are ignored.
 */
package com.bugsnag.android;

public final class p3_2 implements z6.p_2 {

    public final r3_2 a;

    public p3_2(r3_2 handler) {
        this.a = handler;
    }

    @Override
    public final void onStateChange(y2_2 event) {
        if (event instanceof y2_2.t_2) {
            n3_2 data = ((y2_2.t_2) event).a;
            this.a.a(data);
        }
    }
}
