/*
 * Lazily creates the single package-wide scan executor on the application context, and returns
 * null when no application context is available.
 */
package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.content.Context;

class BleScanExecutorImpl extends BleScanExecutor {

    @SuppressLint("StaticFieldLeak")
    private static volatile BleScanExecutorImpl instance = null;

    protected BleScanExecutorImpl(Context context) {
        super(context);
    }

    static BleScanExecutorImpl getInstance(Context context) {
        final Context appCtx = BleOperator.getApplicationCtx(context);
        if (null != appCtx) {
            if (null == instance) {
                synchronized (BleScanExecutor.class) {
                    if (null == instance) {
                        instance = new BleScanExecutorImpl(appCtx);
                        // Done only on first creation, so at most one LibSystemBleStatusReceiver
                        // is registered, and it is registered with the application context.
                        new LibSystemBleStatusReceiver().register(appCtx);
                    }
                }
            }
            return instance;
        } else {
            return null;
        }
    }

}
