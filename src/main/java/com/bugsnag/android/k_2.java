/*
 * Static access point to one n_2 client held in b. c returns it or throws if it has not been set,
 * and a uses c to add a metadata entry, reporting the call through d when section or key is null.
 * b checks a set of release stages, and d joins error type descriptions with commas.
 */
package com.bugsnag.android;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class k_2 {

    @SuppressLint("StaticFieldLeak")
    public static n_2 b;
    /**
     * Monitor that c takes before it rechecks the client.
     */
    public static final Object a = new Object();

    public static void a(@NonNull String section, @NonNull String key, Object value) {
        n_2 client = c();
        // Both section and key must be non-null; otherwise nothing is stored and the client's d is
        // called with the method name.
        if (section != null && key != null) {
            d2_2 state = client.b;
            state.a.a(section, key, value);
            state.c(section, key, value);
        } else {
            client.d("addMetadata");
        }
    }

    /**
     * True for a null set or for a set holding a null element; false otherwise, including for an
     * empty set.
     */
    public static boolean b(Set enabledReleaseStages) {
        if (enabledReleaseStages == null) {
            return true;
        }
        Iterator iterator = enabledReleaseStages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == null) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static n_2 c() {
        // The lock is taken only when b looks unset, and b is then read again under it. Inside the
        // lock the code only throws; it never sets b.
        if (b == null) {
            synchronized (a) {
                if (b == null) {
                    throw new IllegalStateException("You must call Bugsnag.start before any other Bugsnag methods");
                }
            }
        }
        return b;
    }

    @NotNull
    public static final String d(@NotNull Set receiver) {
        // An empty set gives the empty string. Otherwise descriptions are joined in iteration
        // order, so types described as "a" and "b" give "a,b", with no trailing comma.
        if (receiver.isEmpty()) {
            return "";
        }
        ArrayList arrayList = new ArrayList(kotlin.collections.q_2.j(receiver));
        Iterator it = receiver.iterator();
        while (it.hasNext()) {
            arrayList.add(((ErrorType) it.next()).getDesc$bugsnag_android_core_release());
        }
        Iterator it2 = arrayList.iterator();
        if (it2.hasNext()) {
            Object accumulator = it2.next();
            while (it2.hasNext()) {
                accumulator = ((String) accumulator) + ',' + ((String) it2.next());
            }
            return (String) accumulator;
        }
        throw new UnsupportedOperationException("Empty collection can't be reduced.");
    }
}
