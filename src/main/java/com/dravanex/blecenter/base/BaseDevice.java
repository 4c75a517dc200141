/*
 * Common scan-time data for any supported device: name, MAC, signal strength, maker model string
 * and the library's device type.
 */
package com.dravanex.blecenter.base;

import android.text.TextUtils;

public abstract class BaseDevice {
    protected String bluetoothName;
    protected String mac;
    protected int rssi;
    // 厂商定义的model，例如秤的 02030106
    protected String internalModel;
    // 厂家定义的model与塑形等的对应
    protected LibraryDeviceType libDeviceType;

    // 是否合法
    public boolean checkValid() {
        // TextUtils.isEmpty treats null and "" alike, so all four fields must be set; rssi is not
        // checked, so 0 is accepted.
        return !TextUtils.isEmpty(bluetoothName) && !TextUtils.isEmpty(mac) && !TextUtils.isEmpty(internalModel) && null != libDeviceType;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public String getInternalModel() {
        return internalModel;
    }

    public LibraryDeviceType getLibDeviceType() {
        return libDeviceType;
    }

}
