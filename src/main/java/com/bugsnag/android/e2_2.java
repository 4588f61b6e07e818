/*
 * Implements k2_2 by passing each event to NdkPlugin.a and returning its result.
 */
package com.bugsnag.android;

public final class e2_2 implements k2_2 {
    @Override
    public final boolean a(e1_2 event) {
        return NdkPlugin.a(event);
    }
}
