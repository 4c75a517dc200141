/*
 * Receives GATT connection and data events for a device, one method per BluetoothGatt callback
 * plus connect, disconnect and connect-failure events. Connection events carry the BaseDevice. The
 * other methods pass the BluetoothGatt along with the characteristic, descriptor, RSSI or MTU, and
 * a status.
 */
package com.dravanex.blecenter.abstraction;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.base.BaseDevice;

public interface ProfileListener {
    void onConnected(BluetoothGatt gatt, BaseDevice baseDevice);

    void onDisconnected(BaseDevice baseDevice);

    void onConnectFail(BaseDevice baseDevice);

    /**
     * Status values follow the android.bluetooth.BluetoothGatt codes, where GATT_SUCCESS is 0.
     */
    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onReliableWriteCompleted(BluetoothGatt gatt, int status);

    void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    /**
     * 服务变更
     *
     * @param gatt
     */
    void onServiceChanged(@NonNull BluetoothGatt gatt);
}
