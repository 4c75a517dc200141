/*
 * Sends non-connectable BLE advertisements through the adapter's BluetoothLeAdvertiser. Callers
 * build a payload, for example with buildStartOrStopAdvertiseData, and pass it to
 * postAdvertiseData. That method stops any advertisement started with the shared callback, then
 * starts the new one with fixed settings and an empty scan response. The outcome of each start is
 * only logged through the callback.
 */
package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.dravanex.blecenter.utils.BleUtils;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.UUID;

abstract class BleAdvertiseExecutor {

    private final Handler mHandler;
    private final BluetoothAdapter mBluetoothAdapter;

    protected BleAdvertiseExecutor(Context context) {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mBluetoothAdapter = BleUtils.getBluetoothAdapter(context);
    }

    /**
     * One callback instance is reused for every start, so the stop call in postAdvertiseData
     * matches whatever advertisement was last started here.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            QNLogger.logD("AdvertiseStatusCallback--onStartSuccess");
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            QNLogger.logD("AdvertiseStatusCallback--onStartFailure:" + errorCode);
        }
    };

    /**
     * 设置广播参数
     *
     * @return
     */
    private AdvertiseSettings buildSettings() {
        // Low-latency mode, high TX power and a timeout of 0 mean the advertisement keeps running
        // until stopAdvertising is called with the shared callback.
        return new AdvertiseSettings.Builder()
                //广播类型
                .setConnectable(false)
                //广播模式: 低功耗，平衡，低延迟
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                //广播发射功率: 超低，低，中，高
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                //广播超时时间 0代表不限时长
                .setTimeout(0)
                .build();
    }

    /**
     * 设置广播包 ScanResponse data中的数据
     * ScanResponse Data可以看成广播包中的一部分，它也有最多31个字节的空间。这里必须要注意的是，BLE协议会将AdvertiseData和ScanResponseData中的字节数相加，不能超过62字节。
     *
     * @return
     */
    private AdvertiseData buildScanResponseData() {
        // Neither the name nor the TX power is included, so the scan response carries no fields
        // and adds nothing to the combined byte limit.
        return new AdvertiseData.Builder()
                //广播名称
                .setIncludeDeviceName(false)
                //传输功率
                .setIncludeTxPowerLevel(false)
                .build();
    }

    /**
     * 广播数据
     *
     * @param data
     */
    @SuppressLint("MissingPermission")
    public void postAdvertiseData(AdvertiseData data) {
        // Returns silently when there is no adapter or no advertiser, as happens when Bluetooth is
        // off, so the caller gets no sign that nothing was sent.
        if (null == mBluetoothAdapter) return;
        final BluetoothLeAdvertiser bluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        if (null == bluetoothLeAdvertiser) return;
        //如果正有广播在运行，则停止并重启广播。只能有一个广播可以被运行。
        bluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        bluetoothLeAdvertiser.startAdvertising(buildSettings(), data, buildScanResponseData(), mAdvertiseCallback);
    }

    /**
     * 构建报文
     *
     * @return
     */
    public AdvertiseData buildStartOrStopAdvertiseData() {
        // The payload holds a single service UUID built by ConvertUtils.buildUuid; leaving out the
        // name and the TX power keeps the packet to that UUID alone.
        final UUID uuid = ConvertUtils.buildUuid("00:00:00:00:00:00", "0000", 1);
        return new AdvertiseData.Builder()
                //广播名称
                .setIncludeDeviceName(false)
                //设置广播的服务UUID
                .addServiceUuid(new ParcelUuid(uuid))
                //传输功率
                .setIncludeTxPowerLevel(false)
                .build();
    }

}
