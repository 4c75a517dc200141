/*
 * Base for managers that connect BaseDevice objects through profile executors and disconnect them
 * by MAC address, and that also receive scan callbacks as a BleCenterScanListener.
 */
package com.dravanex.blecenter.abstraction;

import android.content.Context;
import android.os.Handler;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BaseProfileExecutor;

import java.util.concurrent.ConcurrentHashMap;

public abstract class DeviceManager<A extends BaseProfileExecutor, B extends BaseDevice> implements BleCenterScanListener {
    protected Handler mHandler;
    protected Context mContext;

    /**
     * ConcurrentHashMap lets several threads read and write without outside locking, and it
     * rejects null keys and values.
     */
    protected ConcurrentHashMap<String, A> mDeviceMap = new ConcurrentHashMap<>();

    public abstract void connect(B device, Operation operation);

    public abstract void disconnect(String macAddress);
}
