/*
 * Static entry point for scanning. It holds the shared timeout config and the registry of scan
 * listeners, checks Bluetooth, location and permission state, and then starts or stops the single
 * BleScanExecutorImpl. The scan executor reads the listener map to report start, stop and found
 * devices, and reads the config for its timeout. Each entry point first turns the given context
 * into the application context.
 */
package com.dravanex.blecenter.opera;

import android.Manifest;
import android.content.Context;

import com.dravanex.blecenter.abstraction.BleCenterScanListener;
import com.dravanex.blecenter.constant.ErrorEnum;
import com.dravanex.blecenter.utils.BleUtils;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.concurrent.ConcurrentHashMap;

public class BleOperator {

    private BleOperator() {
    }

    private static final BleParamsConfig BLE_PARAMS_CONFIG = new BleParamsConfig();

    public static BleParamsConfig getBleParamsConfig() {
        return BLE_PARAMS_CONFIG;
    }

    private static final ConcurrentHashMap<String, BleCenterScanListener> SCAN_LISTENER_MAP = new ConcurrentHashMap<>();

    protected static ConcurrentHashMap<String, BleCenterScanListener> getScanListenerMap() {
        return SCAN_LISTENER_MAP;
    }

    public static void addScanListener(BleCenterScanListener scanListener) {
        // Keyed by the listener's class name, so registering a second listener of the same class
        // replaces the first; a null listener throws NullPointerException here.
        SCAN_LISTENER_MAP.put(scanListener.getClass().getName(), scanListener);
    }

    public static ErrorEnum startScan(Context context, boolean isNotCheckLocation) {
        final Context appCtx = getApplicationCtx(context);
        // If no application context is available, the checks are skipped and Unknown remains the
        // value returned to the caller.
        ErrorEnum checkResult = ErrorEnum.Unknown;
        if (null != appCtx) {
            checkResult = checkPermission(appCtx, isNotCheckLocation);
        }
        if (checkResult.isSuccess()) {
            final BleScanExecutorImpl scanExecutor = BleScanExecutorImpl.getInstance(appCtx);
            if (null != scanExecutor) {
                scanExecutor.startScan();
            }
        } else {
            QNLogger.logE("启动扫描校验失败 ===> " + checkResult.toLog());
        }
        return checkResult;
    }

    public static Context getApplicationCtx(Context context) {
        Context appCtx = null;
        // A null context makes getApplicationContext throw NullPointerException; it is caught and
        // logged, so the method returns null instead.
        try {
            appCtx = context.getApplicationContext();
        } catch (Exception e) {
            QNLogger.logE("获取 application context 失败 " + e);
        }
        if (null == appCtx) {
            QNLogger.logE("获取 application context 为空");
        }
        return appCtx;
    }

    /**
     * Checks run in a fixed order and the first failure is returned: Bluetooth on, then, unless
     * isNotCheckLocation, the location service and coarse and fine location, then on Android 12
     * mode the scan and connect permissions and, unless advertising is ignored, the advertise
     * permission.
     */
    private static ErrorEnum checkPermission(Context context, boolean isNotCheckLocation) {

        //蓝牙是否开启
        if (!BleUtils.isEnable(context)) {
            return ErrorEnum.BlueToothTurnOff;
        }

        if (!isNotCheckLocation) {
            if (!BleUtils.isLocationOpen(context)) {
                return ErrorEnum.LocationTurnOff;
            }
            if (!BleUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return ErrorEnum.AccessCoarseLocationDenied;
            }
            if (!BleUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return ErrorEnum.AccessFineLocationDenied;
            }
        }

        if (BleUtils.isRunOnAndroid12Mode(context)) {
            if (!BleUtils.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN)) {
                return ErrorEnum.BluetoothScanDenied;
            }
            if (!BleUtils.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
                return ErrorEnum.BluetoothConnectDenied;
            }
            if (!BleUtils.isIgnoreAdvertise() && !BleUtils.hasPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE)) {
                return ErrorEnum.BluetoothAdvertiseDenied;
            }
        }

        return ErrorEnum.Success;
    }

    public static void stopScan(Context context) {
        final Context appCtx = getApplicationCtx(context);
        if (null != appCtx) {
            final BleScanExecutorImpl scanExecutor = BleScanExecutorImpl.getInstance(appCtx);
            if (null != scanExecutor) {
                scanExecutor.stopScan();
            }
        }
    }

}
