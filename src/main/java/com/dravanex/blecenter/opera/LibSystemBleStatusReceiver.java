package com.dravanex.blecenter.opera;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravanex.blecenter.utils.QNLogger;

/**
 * Ends the running scan when the system Bluetooth is switched off, so listeners hear onStopScan
 * and a later startScan is not refused as already scanning.
 */
class LibSystemBleStatusReceiver extends BroadcastReceiver {

    void register(Context context) {
        // Only adapter state changes reach onReceive.
        context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // ERROR is the fallback when the extra is missing. It matches no state below, so nothing
        // happens.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // Only the final OFF state ends the scan. TURNING_OFF and ON are ignored.
        if (state == BluetoothAdapter.STATE_OFF) {
            QNLogger.logI("System bluetooth turned off");
            final BleScanExecutorImpl scanExecutor = BleScanExecutorImpl.getInstance(context);
            // getInstance may give null, so the stop is guarded.
            if (null != scanExecutor) {
                scanExecutor.stopScan();
            }
        }
    }
}
