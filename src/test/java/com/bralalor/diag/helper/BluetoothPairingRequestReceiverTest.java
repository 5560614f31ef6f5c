/*
 * Robolectric tests that send a pairing-request broadcast through the application and check what
 * PIN, if any, the app's receiver sets on a shadow device. A helper builds a device with a chosen
 * name, sends the request as an ordered broadcast with a pairing variant, and drains the main
 * looper so every receiver has run before the test reads the PIN. The second test adds a
 * low-priority receiver in place of the system's dialog, to see which requests pass on and which
 * the app's receiver keeps from going further.
 */
package com.bralalor.diag.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The manifest's pairing receiver answers a PIN request with the digits after "ICAN" in the name. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPairingRequestReceiverTest {

    private BluetoothDevice pair(String name, int variant) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        Intent intent = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, variant);
        // An ordered send delivers to receivers one at a time by priority, so a receiver can stop
        // the broadcast before lower ones get it.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
        // Delivery is queued on the main looper; without idling, getPin would be read before any
        // receiver ran.
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    @Test
    public void pinRequestOfIcanDeviceSetsPinFromName() {
        // The name "ICAN4321" with a PIN request must give exactly the bytes of "4321", the four
        // characters after the prefix.
        assertArrayEquals("4321".getBytes(), shadowOf(pair("ICAN4321", BluetoothDevice.PAIRING_VARIANT_PIN)).getPin());
    }

    @Test
    public void otherDevicesAndVariantsGetNoPinAndGoOnToTheSystem() {
        // Stands for the system's pairing dialog, which gets the request after the app's receiver.
        List<String> system = new ArrayList<>();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Priority -1000 places this receiver after the app's receiver in the ordered delivery.
        filter.setPriority(-1000);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                system.add(((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getName());
            }
        }, filter);
        // Without the "ICAN" prefix no PIN is set.
        assertNull(shadowOf(pair("HC-05", BluetoothDevice.PAIRING_VARIANT_PIN)).getPin());
        // A passkey-confirmation request gets no PIN, even from a matching name.
        assertNull(shadowOf(pair("ICAN4321", BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION)).getPin());
        // The one request the app answers; its absence from the expected list shows it never
        // reached the low-priority receiver.
        pair("ICAN4321", BluetoothDevice.PAIRING_VARIANT_PIN);
        // Order follows the sends: the prefix-less name first, then the passkey-confirmation
        // request.
        assertEquals(Arrays.asList("HC-05", "ICAN4321"), system);
    }
}
