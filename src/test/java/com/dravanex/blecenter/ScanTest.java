/*
 * Drives BleOperator scans against Robolectric's Bluetooth adapter, location manager and
 * permission shadows. A recording listener counts start and stop callbacks and keeps each reported
 * address. The one test walks in order through failed pre-checks, a manual start and stop, a
 * timeout stop and a stop caused by Bluetooth turning off, and each step reads the counters left
 * by the step before.
 */
package com.dravanex.blecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.dravanex.blecenter.abstraction.BleCenterScanListener;
import com.dravanex.blecenter.constant.ErrorEnum;
import com.dravanex.blecenter.opera.BleOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Scanning through BleOperator, with Robolectric's shadows as adapter and scanner. The scan
 * executor is a process-wide singleton, so every step shares one test and one context.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Counts onStartScan and onStopScan calls and keeps the MAC of each reported device, so each
     * step can check how often an event has fired so far.
     */
    static class RecordingScanListener implements BleCenterScanListener {
        int starts;
        int stops;
        final List<String> appeared = new ArrayList<>();

        @Override
        public void onStartScan() {
            starts++;
        }

        @Override
        public void onDeviceAppear(int mode, ScanResult result) {
            appeared.add(result.getDevice().getAddress());
        }

        @Override
        public void onStopScan() {
            stops++;
        }
    }

    @Test
    public void scanChecksStartsReportsAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        // Targeting Android 12 lets the Bluetooth scan permission count in the checks below, next
        // to the location permissions.
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.S;
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The GPS provider is turned on up front, so below only the adapter state and the granted
        // permissions change.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RecordingScanListener listener = new RecordingScanListener();
        BleOperator.addScanListener(listener);

        // The first failed check comes back, and nothing starts.
        shadowOf(adapter).setEnabled(false);
        assertEquals(ErrorEnum.BlueToothTurnOff, BleOperator.startScan(app, false));
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With only coarse location granted, false as the second argument reports the
        // fine-location denial, while true reports the scan-permission denial from the same state,
        // so the flag changes which check is met first.
        assertEquals(ErrorEnum.AccessFineLocationDenied, BleOperator.startScan(app, false));
        assertEquals(ErrorEnum.BluetoothScanDenied, BleOperator.startScan(app, true));
        assertEquals(0, listener.starts);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        assertEquals(ErrorEnum.Success, BleOperator.startScan(app, false));
        assertEquals(1, listener.starts);
        // Hands a result straight to the scanner's registered callbacks, so the address reaches
        // the listener with no radio.
        deliverResult(adapter, "AA:BB:CC:DD:EE:01");
        assertEquals("AA:BB:CC:DD:EE:01", listener.appeared.get(0));
        BleOperator.stopScan(app);
        // The second stop, on a scan already stopped, must not call onStopScan again, so stops
        // stays at 1.
        BleOperator.stopScan(app);
        assertEquals(1, listener.stops);

        // A scan that finds nothing ends itself after the scan timeout.
        BleOperator.getBleParamsConfig().setScanTimeout(1000);
        assertEquals(ErrorEnum.Success, BleOperator.startScan(app, false));
        // With a 1000 ms timeout, 999 ms of main-looper time leaves the scan running; the next 1
        // ms reaches the timeout and stops goes from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(1, listener.stops);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, listener.stops);

        // Bluetooth switched off ends a scan that found a device, and a later scan starts again.
        assertEquals(ErrorEnum.Success, BleOperator.startScan(app, false));
        deliverResult(adapter, "AA:BB:CC:DD:EE:02");
        shadowOf(adapter).setEnabled(false);
        // The state-change broadcast is only handled once the main looper is idled, which takes
        // stops from 2 to 3.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, listener.stops);
        shadowOf(adapter).setEnabled(true);
        assertEquals(ErrorEnum.Success, BleOperator.startScan(app, false));
        // The three earlier successful starts left starts at 3, so 4 shows that the scan ended by
        // the Bluetooth switch-off does not block a new one.
        assertEquals(4, listener.starts);
        BleOperator.stopScan(app);
    }

    /**
     * Builds a ScanResult for the given MAC with no scan record, an RSSI of -50 and a zero
     * timestamp, and passes it to every callback registered on the shadow LE scanner.
     */
    private static void deliverResult(BluetoothAdapter adapter, String mac) {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), null, -50, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
