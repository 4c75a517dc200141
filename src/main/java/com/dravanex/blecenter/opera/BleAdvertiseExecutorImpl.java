/*
 * Lazily creates one process-wide advertise executor bound to the application context, and returns
 * null when that context cannot be obtained.
 */
package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.content.Context;

public class BleAdvertiseExecutorImpl extends BleAdvertiseExecutor {

    @SuppressLint("StaticFieldLeak")
    private static volatile BleAdvertiseExecutorImpl instance = null;

    protected BleAdvertiseExecutorImpl(Context context) {
        super(context);
    }

    /**
     * Double-checked locking on the volatile field builds the instance once. Holding the
     * application context instead of the caller's avoids keeping an Activity alive.
     */
    public static BleAdvertiseExecutorImpl getInstance(Context context) {
        final Context appCtx = BleOperator.getApplicationCtx(context);
        if (null != appCtx) {
            if (null == instance) {
                synchronized (BleAdvertiseExecutor.class) {
                    if (null == instance) {
                        instance = new BleAdvertiseExecutorImpl(appCtx);
                    }
                }
            }
            return instance;
        } else {
            return null;
        }
    }
}
