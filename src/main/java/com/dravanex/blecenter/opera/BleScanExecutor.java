/*
 * Runs one low-latency BLE scan at a time and reports it to every listener registered in
 * BleOperator. startScan marks the scan running, arms noDeviceCallback with the configured scan
 * timeout and starts the system scanner; each result cancels that timer and goes to the listeners.
 * stopScan can be reached from callers, from the timer or from a scan failure. It clears the flag,
 * stops the scanner and sends onStopScan only if a scan was running. Both entry points lock on
 * this, so the flag changes under one monitor.
 */
package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.blecenter.abstraction.BleCenterScanListener;
import com.dravanex.blecenter.constant.ErrorEnum;
import com.dravanex.blecenter.utils.BleUtils;
import com.dravanex.blecenter.utils.QNLogger;

abstract class BleScanExecutor {

    private final Handler mHandler;
    private final BluetoothAdapter mBluetoothAdapter;
    private final ScanSettings mScanSetting;
    /**
     * Blocks a second start and decides whether stopScan notifies listeners; it is read and
     * written only inside synchronized blocks.
     */
    private boolean isScanning;

    protected BleScanExecutor(Context context) {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mBluetoothAdapter = BleUtils.getBluetoothAdapter(context);
        this.mScanSetting = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        this.isScanning = false;
    }

    /**
     * 开始扫描
     */
    @SuppressLint("MissingPermission")
    void startScan() {
        synchronized (this) {
            QNLogger.logI("Start scan");
            if (isScanning) {
                //重复调用扫描接口，忽略
                QNLogger.logE("正在扫描中，无法再开启扫描");
                return;
            }
            this.isScanning = true;
            // The timer is armed before the scanner is obtained, so the failure path below must
            // remove it again along with the flag.
            mHandler.postDelayed(noDeviceCallback, BleOperator.getBleParamsConfig().getScanTimeout());

            if (mBluetoothAdapter == null) {
                QNLogger.logE(ErrorEnum.DeviceNotSupportBluetooth.toLog());
                return;
            }
            // A null filter list reports every device; getBluetoothLeScanner is null when
            // Bluetooth is off, and then the scan is not marked running.
            final BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (null == scanner) {
                QNLogger.logE(ErrorEnum.BlueToothTurnOff.toLog());
                this.isScanning = false;
                mHandler.removeCallbacks(noDeviceCallback);
                return;
            }
            scanner.startScan(null, mScanSetting, mScanCallback);
            for (BleCenterScanListener scanListener : BleOperator.getScanListenerMap().values()) {
                if (null != scanListener) scanListener.onStartScan();
            }
        }
    }

    /**
     * Posted on the main looper, so on timeout stopScan runs on the main thread; once any result
     * has arrived this never fires.
     */
    private final Runnable noDeviceCallback = new Runnable() {

        @Override
        public void run() {
            QNLogger.logE(ErrorEnum.NoDeviceFound.toLog());
            stopScan();
        }
    };

    /**
     * 停止扫描
     */
    @SuppressLint("MissingPermission")
    void stopScan() {
        synchronized (this) {
            // Captured before the flag is cleared, so a stop with no scan running still asks the
            // scanner to stop but notifies no listener.
            final boolean needCallBack = this.isScanning;
            if (needCallBack) QNLogger.logI("Stop scan");

            this.isScanning = false;
            this.mHandler.removeCallbacks(noDeviceCallback);
            if (mBluetoothAdapter == null) return;
            if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            }
            if (needCallBack) {
                for (BleCenterScanListener scanListener : BleOperator.getScanListenerMap().values()) {
                    if (null != scanListener) scanListener.onStopScan();
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private final ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Any result cancels the no-device timeout and nothing re-arms it, so once a device
            // appears the scan runs until stopScan is called.
            mHandler.removeCallbacks(noDeviceCallback);
            QNLogger.logD("发现设备 " + result.getDevice().getAddress() + " " + result.getDevice().getName());
            for (BleCenterScanListener scanListener : BleOperator.getScanListenerMap().values()) {
                if (null != scanListener) scanListener.onDeviceAppear(callbackType, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            QNLogger.logE("启动扫描失败 errorCode:" + errorCode);
            // isScanning is still true at this point, so this stop sends onStopScan to the
            // listeners.
            stopScan();
        }
    };

}
