/*
 * Checks CharacteristicUtils against characteristics built in memory: hasEnabled reads the value
 * of the client characteristic configuration descriptor, and enabling, reading and writing each
 * return false when the characteristic lacks the property they need.
 */
package com.dravanex.blecenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;

import com.dravanex.blecenter.constant.GattDescriptor;
import com.dravanex.blecenter.utils.CharacteristicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * The client configuration state and the property checks before enable, read and write.
 */
@RunWith(RobolectricTestRunner.class)
public class CharacteristicUtilsTest {

    /**
     * Short id 0xFFE1 on the Bluetooth base UUID.
     */
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * Builds a characteristic with the given properties; a null configuration leaves the
     * configuration descriptor out entirely, modelling a characteristic that has none.
     */
    private static BluetoothGattCharacteristic characteristic(int properties, byte[] configuration) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC, properties, 0);
        if (null != configuration) {
            BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(
                    GattDescriptor.CLIENT_CHARACTERISTIC_CONFIGURATION.getUUID(), BluetoothGattDescriptor.PERMISSION_WRITE);
            descriptor.setValue(configuration);
            characteristic.addDescriptor(descriptor);
        }
        return characteristic;
    }

    @Test
    public void enabledOnlyWithTheNotifyOrIndicateValue() {
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        assertTrue(CharacteristicUtils.hasEnabled(characteristic(notify, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)));
        assertTrue(CharacteristicUtils.hasEnabled(characteristic(notify, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)));
        assertFalse(CharacteristicUtils.hasEnabled(characteristic(notify, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)));
        // With no descriptor there is no value to read, and hasEnabled answers false rather than
        // throwing.
        assertFalse(CharacteristicUtils.hasEnabled(characteristic(notify, null)));
    }

    @Test
    public void eachOperationNeedsItsProperty() {
        // A gatt object for a remote device with no real connection behind it.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("AA:BB:CC:DD:EE:20"));
        byte[] disabled = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        // Each call pairs an operation with a characteristic that has only some other property,
        // such as notify on an indicate-only characteristic, so every result must be false.
        assertFalse(CharacteristicUtils.enableNotification(gatt, characteristic(BluetoothGattCharacteristic.PROPERTY_INDICATE, disabled)));
        assertFalse(CharacteristicUtils.enableIndication(gatt, characteristic(BluetoothGattCharacteristic.PROPERTY_NOTIFY, disabled)));
        assertFalse(CharacteristicUtils.readCharacteristic("test", gatt, characteristic(BluetoothGattCharacteristic.PROPERTY_WRITE, null)));
        assertFalse(CharacteristicUtils.writeCharacteristic("test", new byte[]{1}, gatt, characteristic(BluetoothGattCharacteristic.PROPERTY_READ, null)));
        // An indicate-only characteristic holding the disable value still counts as not enabled.
        assertFalse(CharacteristicUtils.hasEnabled(characteristic(BluetoothGattCharacteristic.PROPERTY_INDICATE, disabled)));
    }
}
