/*
 * Checks under Robolectric that the start-or-stop advertising data from BleAdvertiseExecutorImpl
 * reaches the system advertiser in exactly one request and carries exactly one fixed service UUID.
 */
package com.dravanex.blecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.os.ParcelUuid;

import com.dravanex.blecenter.opera.BleAdvertiseExecutorImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The advertiser sends the library's payload.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseTest {

    @Test
    public void postedPayloadReachesTheAdvertiser() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // Android hands out an LE advertiser only while the adapter is on, so the shadow adapter
        // is switched on before the executor is fetched.
        shadowOf(adapter).setEnabled(true);
        BleAdvertiseExecutorImpl executor = BleAdvertiseExecutorImpl.getInstance(app);

        AdvertiseData data = executor.buildStartOrStopAdvertiseData();
        executor.postAdvertiseData(data);

        // The shadow advertiser counts requests, so one post must give exactly one.
        assertEquals(1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        assertEquals(Collections.singletonList(ParcelUuid.fromString("fefe0000-0000-0000-0000-010000000000")),
                data.getServiceUuids());
    }
}
