/*
 * Implements k2_2 by passing each event to AnrPlugin.b and returning its result.
 */
package com.bugsnag.android;

public final class d_2 implements k2_2 {
    @Override
    public final boolean a(e1_2 event) {
        return AnrPlugin.b(event);
    }
}
