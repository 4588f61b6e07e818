/*
 * Handler bound to a caller-chosen looper, so its messages run on that looper's thread.
 */
package binder;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LooperHandler extends Handler {
    public LooperHandler(@NonNull Looper looper) {
        super(looper);
        Looper.getMainLooper();
    }

    /**
     * Messages reach the callback first, before handleMessage.
     */
    public LooperHandler(@NonNull Looper looper, @Nullable Callback callback) {
        super(looper, callback);
    }
}
