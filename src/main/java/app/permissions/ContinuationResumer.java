package app.permissions;

import java.util.ArrayList;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlin.Result;

/**
 * resumeIfActive casts continuation to CancellableContinuation. It therefore applies only to instances built by the
 * two-Object constructor with a CancellableContinuation.
 */
public final class ContinuationResumer {
    public final Object continuation;
    public final Object extra;

    public ContinuationResumer(Object billingValue, ArrayList list) {
        this.continuation = list;
        this.extra = billingValue;
    }

    public ContinuationResumer(Object continuation, Object extra) {
        this.continuation = continuation;
        this.extra = extra;
    }

    // Resumes the continuation with Unit while it is still active
    public void resumeIfActive() {
        CancellableContinuation<Object> cont = (CancellableContinuation<Object>) continuation;

        if (cont.isActive()) {
            Result.Companion result = Result.Companion;
            cont.resumeWith(Unit.INSTANCE);
        }
    }
}
