/*
 * Builds scan results from raw advertisement bytes and checks that isCompany accepts manufacturer
 * ids 0xFFFF and 0x01A8 and rejects any other id, a record without manufacturer data, and a
 * missing record.
 */
package com.dravanex.blecenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.dravanex.blecenter.utils.DeviceTypeCheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Company devices are told by the first manufacturer id of their advertisement.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypeCheckUtilTest {

    private static ScanResult advertising(byte... record) {
        // ScanRecord.parseFromBytes reads the length, type and value structures of a raw
        // advertisement.
        return result(ScanRecord.parseFromBytes(record));
    }

    private static ScanResult result(ScanRecord record) {
        return new ScanResult(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class)
                .getAdapter().getRemoteDevice("AA:BB:CC:DD:EE:10"), record, -60, 0);
    }

    @Test
    public void onlyTheTwoCompanyIdsAreRecognised() {
        // Manufacturer data: length, type 0xFF, the id low byte first, then a payload byte.
        assertTrue(DeviceTypeCheckUtil.isCompany(advertising((byte) 4, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 1), "scan"));
        // Bytes A8 01, read low byte first, give id 0x01A8.
        assertTrue(DeviceTypeCheckUtil.isCompany(advertising((byte) 4, (byte) 0xFF, (byte) 0xA8, (byte) 0x01, (byte) 1), "scan"));
        // 0x004C is a valid id but not one of the two, so it is rejected.
        assertFalse(DeviceTypeCheckUtil.isCompany(advertising((byte) 4, (byte) 0xFF, (byte) 0x4C, (byte) 0x00, (byte) 1), "scan"));
        // A flags-only record (type 0x01) carries no manufacturer id at all.
        assertFalse(DeviceTypeCheckUtil.isCompany(advertising((byte) 2, (byte) 0x01, (byte) 0x06), "scan"));
        // A result with no scan record also counts as not a company device.
        assertFalse(DeviceTypeCheckUtil.isCompany(result(null), "scan"));
    }
}
