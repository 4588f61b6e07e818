/*
 * Holds the parts used to deliver events: a logger, a store, a context, a session tracker, a
 * notifier and a config. The kind 0 task in m0_2 reads a, b and c from it.
 */
package com.bugsnag.android;

public final class n0_2 extends i_2 {

    public final Logger a;
    public final l1_2 b;
    public final z6.h_2 c;
    public final m_2 e;
    public final g2_2 d;
    public final z6.b_2 f;

    public n0_2(Logger logger, l1_2 store, z6.h_2 context, m_2 sessionTracker, g2_2 notifier, z6.b_2 config) {
        this.a = logger;
        this.b = store;
        this.c = context;
        this.e = sessionTracker;
        this.d = notifier;
        this.f = config;
    }
}
