/*
 * Function2 that records each call on the client as a STATE breadcrumb, using the first argument
 * as the message and the second as the metadata map, then returns null.
 */
package com.bugsnag.android;

import java.util.Map;

import kotlin.jvm.functions.Function2;

public final class o_2 implements Function2 {

    public final n_2 a;

    public o_2(n_2 client) {
        this.a = client;
    }

    @Override
    public final Object invoke(Object message, Object metadata) {
        this.a.c(BreadcrumbType.STATE, (String) message, (Map) metadata);
        return null;
    }
}
