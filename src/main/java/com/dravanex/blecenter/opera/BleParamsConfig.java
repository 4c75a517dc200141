/*
 * Holds the scan and connect timeouts in milliseconds; its single instance lives in BleOperator,
 * and only this package can read the values.
 */
package com.dravanex.blecenter.opera;

import com.dravanex.blecenter.utils.QNLogger;

public class BleParamsConfig {

    //BLE扫描超时间隔（ms）
    private long scanTimeout = 6000;
    //BLE连接超时间隔（ms）
    private long connectTimeout = 15000;

    BleParamsConfig() {
    }

    long getScanTimeout() {
        return scanTimeout;
    }

    public BleParamsConfig setScanTimeout(long scanTimeout) {
        // Zero or negative input restores the default: setScanTimeout(-1) stores 6000, while
        // setScanTimeout(8000) stores 8000. Both setters return this so calls can be chained.
        if (scanTimeout <= 0) {
            this.scanTimeout = 6000;
        } else {
            this.scanTimeout = scanTimeout;
        }
        QNLogger.logI("Set scan timeout ===> in " + scanTimeout + " set to " + this.scanTimeout);
        return this;
    }

    long getConnectTimeout() {
        return connectTimeout;
    }

    public BleParamsConfig setConnectTimeout(long connectTimeout) {
        if (connectTimeout <= 0) {
            this.connectTimeout = 15000;
        } else {
            this.connectTimeout = connectTimeout;
        }
        QNLogger.logI("Set connect timeout ===> in " + connectTimeout + " set to " + this.connectTimeout);
        return this;
    }

}
