/*
 * Callable that passes the file at path b to the store's m method and then returns that same path
 * string.
 */
package com.bugsnag.android;

import java.io.File;
import java.util.concurrent.Callable;

public final class k1_2 implements Callable {

    public final l1_2 a;

    public final String b;

    public k1_2(l1_2 store, String path) {
        this.a = store;
        this.b = path;
    }

    @Override
    public final Object call() {
        this.a.m(new File(this.b));
        return this.b;
    }
}
