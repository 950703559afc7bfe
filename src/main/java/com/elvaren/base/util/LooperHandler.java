package com.elvaren.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to the calling thread's looper, or to the looper given.
 */
public class LooperHandler extends Handler {

    public LooperHandler() {
        // Looper.myLooper() is null on a thread without a prepared Looper. Construct only on one
        // that has it.
        super(Looper.myLooper());
    }

    public LooperHandler(Looper looper) {
        super(looper);
    }
}
