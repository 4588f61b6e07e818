/*
 * Wraps a g1_2 event record; the first constructor builds that record from the throwable, context,
 * metadata, breadcrumbs and app state. toStream delegates to the record, and a(section, key,
 * value) writes the entry through the record's c field.
 */
package com.bugsnag.android;

import androidx.annotation.NonNull;

public final class e1_2 implements s1_2.a_2 {
    public final g1_2 a;

    public e1_2(Throwable throwable, @NonNull z6.h_2 deliveryContext, @NonNull u2_2 metadata, @NonNull c2_2 breadcrumbs, @NonNull p1_2 appState, @NonNull Logger logger) {
        this(new g1_2(throwable, deliveryContext, metadata, breadcrumbs, appState), logger);
    }

    public final void a(@NonNull String section, @NonNull String key, Object value) {
        this.a.c.a(section, key, value);
    }

    @Override
    public final void toStream(@NonNull s1_2 stream) {
        this.a.toStream(stream);
    }

    public e1_2(@NonNull g1_2 event, @NonNull Logger logger) {
        this.a = event;
    }
}
