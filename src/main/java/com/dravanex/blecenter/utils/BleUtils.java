package com.dravanex.blecenter.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;

/**
 * 蓝牙环境检测工具类
 */
public final class BleUtils {

    /**
     * Null when the device has no Bluetooth.
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return null == bluetoothManager ? null : bluetoothManager.getAdapter();
    }

    public static boolean isEnable(Context context) {
        final BluetoothAdapter adapter = getBluetoothAdapter(context);
        // A device without Bluetooth counts as disabled rather than failing.
        return null != adapter && adapter.isEnabled();
    }

    /**
     * 定位服务是否开启
     */
    public static boolean isLocationOpen(Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider is enough. A missing LocationManager counts as
        // off.
        return null != locationManager
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks this process's own pid and uid, so it reports the app's own grant.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The Android 12 Bluetooth permissions apply only when both the system and the app's target
     * are API 31 or later.
     */
    public static boolean isRunOnAndroid12Mode(Context context) {
        // For example, an app targeting API 30 on an Android 12 device is not in this mode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
    }

    /**
     * Nothing in the library sets advertising aside, so BLUETOOTH_ADVERTISE is always checked.
     */
    public static boolean isIgnoreAdvertise() {
        return false;
    }
}
