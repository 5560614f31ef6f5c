// Stand-in for the Basic BLE VCI (DIAG_TYPE 1) under Robolectric: a plain device that the app finds and talks to through Android's Bluetooth API.
package com.velrezo.sdvci.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The VCI is put in range of the default adapter's LE scanner (ShadowBluetoothLeScanner): it
 * advertises the VCI service ff00 under the name "VELREZO". When the app connects (connectGatt,
 * seen through ShadowBluetoothDevice's connection interceptor) it offers that service with the
 * write characteristic ff02 and the notify characteristic ff01, and puts itself between the
 * shadow GATT and the app's GATT callback to see each written packet.
 * <p>
 * Written packets are joined into frames (two length bytes, one byte, the command, an XOR
 * checksum); each answer goes back in the same layout, 20 bytes per notification, once the
 * client has enabled notification. A command is answered with its first byte + 0x80 and status
 * 00 (no error), which is the prefix VciProtocol checks. A send-message command (09: length,
 * type and length bytes, then for CAN the addressing flag and CAN id, then the request) also
 * hands its ECU request to the vehicle. A frame without a command byte (VciProtocol's blanked
 * commands) is not answered.
 */
public class BasicVciStub {

    private static final String TAG = "BasicVciStub";

    private static final String NAME = "VELREZO";
    private static final String ADDRESS = "00:1B:DC:0F:2A:01";
    private static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Bytes per notification at the default ATT MTU of 23. */
    private static final int PACKET_SIZE = 20;

    private final StubVehicle vehicle;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BasicVciStub(StubVehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Puts the VCI in range, with the vehicle table that the vci.table system property names
     * (default src/main/res/xml/uds_test.xml). Bluetooth must be on, so that the adapter has an
     * LE scanner.
     */
    @SuppressWarnings("deprecation")
    public static void install() throws IOException, XmlPullParserException {
        final BasicVciStub vci = new BasicVciStub(StubVehicle.fromSettings());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(NAME);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(vci::attach);
        ScanRecord record = ScanRecord.parseFromBytes(advertisement());
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -55, SystemClock.elapsedRealtimeNanos()));
    }

    /** Flags, the complete list of 16-bit service UUIDs (ff00) and the complete local name. */
    private static byte[] advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, 0x00, (byte) 0xFF}, 0, 7);
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        return ad.toByteArray();
    }

    /** A new GATT client: offer the VCI service, then report the link as connected. */
    private void attach(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.setGattCallback(new Link(shadowGatt.getGattCallback(), notify));
        mainHandler.post(() -> shadowGatt.notifyConnection(ADDRESS));
    }

    /** The answer to one command, or null for none. */
    private byte[] answer(byte[] command) {
        if (command.length == 0) {
            Log.i(TAG, "frame without a command byte: not answered");
            return null;
        }
        int code = command[0] & 0xFF;
        if (code == 0x09 && command.length >= 4) {
            int length = ((command[2] & 0x0F) << 8) | (command[3] & 0xFF);
            if (length <= command.length - 4) {
                byte[] request = Arrays.copyOfRange(command, command.length - length, command.length);
                byte[] reply = vehicle.answer(request);
                Log.i(TAG, "ECU request " + StubVehicle.hex(request) + " -> "
                        + (reply == null ? "no answer" : StubVehicle.hex(reply)));
            }
        }
        return new byte[]{(byte) (code + 0x80), 0x00};
    }

    /** Frame layout of both directions: length (2 bytes, high first), 00, payload, XOR of all before. */
    private static byte[] frame(byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) (payload.length >> 8);
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    /**
     * Sits between the shadow GATT and the app's callback: passes every event on, and takes the
     * packets written to ff02.
     */
    private final class Link extends BluetoothGattCallback {

        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private boolean notifying;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        /**
         * The app hears of the write before the answer is sent: its next packet may be written
         * from within this call, and the answer must follow the last acknowledgement.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            List<byte[]> answers = WRITE.equals(characteristic.getUuid())
                    ? take(characteristic.getValue()) : new ArrayList<byte[]>();
            app.onCharacteristicWrite(gatt, characteristic, status);
            for (byte[] answer : answers) {
                send(gatt, frame(answer));
            }
        }

        /** Adds a packet; the answers to the frames it completes. */
        private List<byte[]> take(byte[] packet) {
            List<byte[]> answers = new ArrayList<>();
            received.write(packet, 0, packet.length);
            byte[] bytes = received.toByteArray();
            int start = 0;
            while (bytes.length - start >= 4) {
                int length = (((bytes[start] & 0xFF) << 8) | (bytes[start + 1] & 0xFF)) + 4;
                if (bytes.length - start < length) {
                    break;
                }
                byte xor = 0;
                for (int i = start; i < start + length; i++) {
                    xor ^= bytes[i];
                }
                byte[] command = Arrays.copyOfRange(bytes, start + 3, start + length - 1);
                Log.i(TAG, "command " + StubVehicle.hex(command) + (xor == 0 ? "" : " with a bad checksum: dropped"));
                byte[] answer = xor == 0 ? answer(command) : null;
                if (answer != null) {
                    answers.add(answer);
                }
                start += length;
            }
            received.reset();
            received.write(bytes, start, bytes.length - start);
            return answers;
        }

        /** Notifies the frame in packets, each on the main looper as a GATT event would come. */
        @SuppressWarnings("deprecation")
        private void send(final BluetoothGatt gatt, byte[] frame) {
            if (!notifying) {
                return;
            }
            for (int start = 0; start < frame.length; start += PACKET_SIZE) {
                final byte[] packet = Arrays.copyOfRange(frame, start, Math.min(frame.length, start + PACKET_SIZE));
                mainHandler.post(() -> {
                    notify.setValue(packet);
                    app.onCharacteristicChanged(gatt, notify, packet);
                });
            }
        }
    }
}
