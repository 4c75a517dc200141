/*
 * Callbacks for a BLE scan: one when it starts, one per device found with a mode value and its
 * ScanResult, and one when it stops.
 */
package com.dravanex.blecenter.abstraction;

import android.bluetooth.le.ScanResult;

public interface BleCenterScanListener {

    /**
     * 开始扫描
     */
   void onStartScan();


    /**
     * 发现设备
     */
   void onDeviceAppear(int mode, ScanResult result);


    /**
     * 停止扫描
     */
   void onStopScan();

}
