package app.permissions;

import java.util.ArrayList;

import kotlin.Unit;
import kotlinx.coroutines.c_2;
import vi.Result;

/**
 * resumeIfActive casts continuation to c_2. It therefore applies only to instances built by the
 * two-Object constructor with a c_2.
 */
public final class ContinuationResumer {
    public final Object continuation;
    public final Object extra;

    public ContinuationResumer(com.android.billingclient.api.a_2 billingValue, ArrayList list) {
        this.continuation = list;
        this.extra = billingValue;
    }

    public ContinuationResumer(Object continuation, Object extra) {
        this.continuation = continuation;
        this.extra = extra;
    }

    // Resumes the continuation with Unit while it is still active
    public void resumeIfActive() {
        c_2 cont = (c_2) continuation;

        if (cont.a()) {
            Result.Companion result = Result.Companion;
            cont.m(Unit.INSTANCE);
        }
    }
}
