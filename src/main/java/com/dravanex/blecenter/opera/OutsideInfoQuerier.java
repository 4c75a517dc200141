/*
 * Process-wide singleton holding one OutsideInfoProvider supplied from outside the library. The
 * provider is registered with setProvider and read back with getProvider. Until setProvider is
 * called, getProvider returns null, so callers must check before querying.
 */
package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;

import com.dravanex.blecenter.abstraction.OutsideInfoProvider;

/**
 * <p>外部信息查询器</p>
 */
public final class OutsideInfoQuerier {

    @SuppressLint("StaticFieldLeak")
    private volatile static OutsideInfoQuerier instance = null;

    private OutsideInfoProvider provider;

    private OutsideInfoQuerier() {

    }

    public static OutsideInfoQuerier getInstance() {
        // Double-checked locking; the volatile field ensures other threads see a fully constructed
        // instance once it is published.
        if (null == instance) {
            synchronized (OutsideInfoQuerier.class) {
                if (null == instance) {
                    instance = new OutsideInfoQuerier();
                }
            }
        }
        return instance;
    }

    public OutsideInfoProvider getProvider() {
        return provider;
    }

    /**
     * Replaces any previously registered provider; passing null clears it.
     */
    public void setProvider(OutsideInfoProvider provider) {
        this.provider = provider;
    }
}
