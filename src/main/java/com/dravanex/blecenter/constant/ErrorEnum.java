/*
 * Library-level error codes, each with a log message. Success is 0 and the others fall in
 * 9001–9008 or 10008–10009.
 */
package com.dravanex.blecenter.constant;

public enum ErrorEnum {
    Unknown(-1, "Unknown Error"),
    Success(0, ""),
    BlueToothTurnOff(9001, "BlueTooth Turn Off"),
    LocationTurnOff(9002, "Location Turn Off"),
    AccessCoarseLocationDenied(9003, "android.permission.ACCESS_COARSE_LOCATION Denied"),
    AccessFineLocationDenied(9004, "android.permission.ACCESS_FINE_LOCATION Denied"),
    BluetoothScanDenied(9005, "android.permission.BLUETOOTH_SCAN Denied"),
    BluetoothConnectDenied(9006, "android.permission.BLUETOOTH_CONNECT Denied"),
    BluetoothAdvertiseDenied(9007, "android.permission.BLUETOOTH_ADVERTISE Denied"),
    DeviceNotSupportBluetooth(9008, "BluetoothAdapter is null,this device not support bluetooth"),
    NoDeviceFound(10008, "Can not find any device"),
    ConnectOverTime(10009, "Connect over time");

    private final int code;
    private final String msg;

    ErrorEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Success gives "{ ErrorCode: 0  Message:  }", with an empty message between the spaces.
     */
    public String toLog() {
        return "{ ErrorCode: " + this.code + "  Message: " + this.msg + " }";
    }

    /**
     * Compares codes, not identity; Success is the only constant with code 0, so only it returns
     * true.
     */
    public boolean isSuccess() {
        return this.code == 0;
    }
}
