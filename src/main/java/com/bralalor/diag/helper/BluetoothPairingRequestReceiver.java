/*
 * Handles Bluetooth pairing-request broadcasts. For PIN pairing with a device whose name starts
 * with "ICAN", it answers the request itself by supplying the PIN taken from the name. Other
 * actions and pairing variants are only logged.
 */
package com.bralalor.diag.helper;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public final class BluetoothPairingRequestReceiver extends BroadcastReceiver {

    String TAG = "BluetoothPairingRequestReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A missing device yields an empty name, which fails the later isEmpty check, so setPin is
        // never reached with a null device.
        String bluetoothDeviceName = bluetoothDevice != null ? bluetoothDevice.getName() : "";

        Log.d(TAG,"action-->" + action);
        Log.d(TAG,"bluetoothDevice--" + bluetoothDeviceName);

        if (TextUtils.equals(action, BluetoothDevice.ACTION_PAIRING_REQUEST) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Defaults to BluetoothDevice.ERROR when the extra is absent, which matches no pairing
            // variant.
            int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);

            Log.d(TAG, "ACTION_PAIRING_REQUEST--" + type);

            if(type == BluetoothDevice.PAIRING_VARIANT_PIN) {
                // The PIN is the part of the device name after the "ICAN" prefix
                if(!TextUtils.isEmpty(bluetoothDeviceName) && bluetoothDeviceName.startsWith("ICAN")) {
                    // Stops an ordered broadcast from reaching lower-priority receivers once this
                    // receiver has claimed the request.
                    abortBroadcast();
                    // For example, "ICAN1234" yields "1234", and the name "ICAN" alone yields an
                    // empty PIN.
                    String pin = bluetoothDeviceName.substring(4);
                    Log.d(TAG,"pin-->" + pin);
                    // getBytes encodes with the platform default charset, and the returned flag is
                    // only logged.
                    boolean isSuccess = bluetoothDevice.setPin(pin.getBytes());
                    Log.d(TAG,"setPin()-->" + isSuccess);
                }
            }
        }
    }
}
