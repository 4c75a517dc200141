/*
 * Wraps Android GATT client calls for one characteristic: checking whether notifications or
 * indications are on, enabling either, and reading or writing its value. Each request method first
 * rejects a null gatt or characteristic, and a characteristic whose property bits lack the needed
 * capability. It then issues one GATT call and returns that call's boolean, which only says
 * whether the request was started; results arrive later through the app's GATT callback. Enabling
 * is two ordered steps: the local notification switch, then a write of the client characteristic
 * configuration descriptor.
 */
package com.dravanex.blecenter.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.dravanex.blecenter.constant.GattDescriptor;

import java.util.Arrays;

/**
 * BluetoothGattCharacteristic相关工具类
 */
public final class CharacteristicUtils {

    /**
     * Looks only at the value currently stored on the configuration descriptor object, so it
     * reports true after a local setValue with either enable value, before the peripheral confirms
     * the write; a missing characteristic or descriptor gives false.
     */
    public static boolean hasEnabled(BluetoothGattCharacteristic characteristic) {
        if (null == characteristic) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattDescriptor
                .CLIENT_CHARACTERISTIC_CONFIGURATION.getUUID());
        if (null == descriptor) {
            return false;
        }

        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor
                .getValue())
                || Arrays.equals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, descriptor
                .getValue());
    }

    /**
     * 启用某个通知
     * @param gatt
     * @param characteristic
     * @return true: 启用通知操作成功; false: 启用通知操作失败
     */
    @SuppressLint("MissingPermission")
    public static boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (null == gatt || null == characteristic) {
            return false;
        }

        int properties = characteristic.getProperties();
        // Notification needs the PROPERTY_NOTIFY bit; a characteristic that only supports
        // indication is refused here and must use enableIndication.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return false;
        }

        // This only makes the local stack deliver changes for the characteristic; its own boolean
        // is not checked, so the returned value reflects the descriptor write alone.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattDescriptor
                .CLIENT_CHARACTERISTIC_CONFIGURATION.getUUID());
        if (null != descriptor) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // writeDescriptor sends the value just stored on the descriptor, so setValue must come
            // first.
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

    /**
     * 启用某个指示
     * @param gatt
     * @param characteristic
     * @return true: 启用指示操作成功; false: 启用指示操作失败
     */
    @SuppressLint("MissingPermission")
    public static boolean enableIndication(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (null == gatt || null == characteristic) {
            return false;
        }

        int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
            return false;
        }

        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattDescriptor
                .CLIENT_CHARACTERISTIC_CONFIGURATION.getUUID());
        if (null != descriptor) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

    /**
     * 读取特征值
     * @param gatt
     * @param characteristic
     * @return true: 读特征操作成功; false: 读特征操作失败
     */
    @SuppressLint("MissingPermission")
    public static boolean readCharacteristic(String moduleTag, BluetoothGatt gatt, BluetoothGattCharacteristic
        characteristic) {
        if (null == gatt || null == characteristic) {
            return false;
        }
        int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        String shortUUID = ConvertUtils.uuidClip(characteristic.getUuid());
        // The value is delivered later to the read callback; false means the request could not be
        // issued.
        boolean isSuc = gatt.readCharacteristic(characteristic);
        QNLogger.logI(moduleTag, shortUUID + "(" + isSuc + ") 读取");
        return isSuc;
    }

    /**
     * 写入特征值
     * @param gatt
     * @param characteristic
     * @return true: 写特征操作成功; false: 写特征操作失败
     */
    @SuppressLint("MissingPermission")
    public static boolean writeCharacteristic(String moduleTag, byte[] data, BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic) {
        if (null == gatt || null == characteristic) {
            return false;
        }
        int properties = characteristic.getProperties();
        // Either write property is enough; the characteristic's write type is left unchanged, so
        // the request uses whatever type it already carries.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 &&
                (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
            return false;
        }
        String shortUUID = ConvertUtils.uuidClip(characteristic.getUuid());
        // writeCharacteristic sends the characteristic's stored value, so data is stored first.
        characteristic.setValue(data);
        boolean isSuc = gatt.writeCharacteristic(characteristic);
        QNLogger.logI(moduleTag, shortUUID + "(" + isSuc + ") 写入: " + ConvertUtils.bytes2HexString(data));
        return isSuc;
    }
}
