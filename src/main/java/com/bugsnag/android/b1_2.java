/*
 * Wraps a c1_2 and writes it out by passing toStream straight to it; the logger is stored in field
 * b.
 */
package com.bugsnag.android;

import androidx.annotation.NonNull;

public final class b1_2 implements s1_2.a_2 {

    public final c1_2 a;

    public final Logger b;

    public b1_2(@NonNull c1_2 delegate, @NonNull Logger logger) {
        this.a = delegate;
        this.b = logger;
    }

    @Override
    public final void toStream(@NonNull s1_2 stream) {
        this.a.toStream(stream);
    }
}
