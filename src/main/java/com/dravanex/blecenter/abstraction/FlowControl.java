/*
 * Base for one device's interaction flow: it holds that device's profile executor, decoder and
 * device model, and subclasses turn characteristic data into decoded results. The flow tells the
 * executor once that interaction may start.
 */
package com.dravanex.blecenter.abstraction;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.opera.BaseProfileExecutor;

public abstract class FlowControl<A extends BaseProfileExecutor, B extends Decoder, C extends BaseDevice> {

    protected Context mContext;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected A mProfileExecutor;

    protected B mDecoder;

    protected C mDevice;

    // 标记步骤是否已经被允许执行
    protected volatile boolean hasCallAllowInteract;

    public abstract void decode(BluetoothGattCharacteristic characteristic);

    /**
     * Clears the one-shot flag so a later session can notify again, and lets the decoder free its
     * resources before all references are dropped.
     */
    public void release() {
        hasCallAllowInteract = false;
        mProfileExecutor = null;
        this.mDecoder.release();
        mDecoder = null;
        mDevice = null;
    }

    /**
     * Forwards only the first call to the executor; later calls do nothing until release() resets
     * the flag.
     */
    protected void noticeAllowInteract(TaskResponseCode taskResponseCode) {
        if (!hasCallAllowInteract) {
            hasCallAllowInteract = true;
            mProfileExecutor.noticeAllowInteract(taskResponseCode);
        }
    }
}
