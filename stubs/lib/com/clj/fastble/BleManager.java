// Stand-in for the FastBle library (com.clj.fastble): only the members this app calls, on Android's Bluetooth LE API.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans for, connects to and talks with BLE devices through BluetoothLeScanner and BluetoothGatt.
 * Every callback to the caller is delivered on the main thread.
 */
public class BleManager {

    private static final String TAG = "FastBle";
    /** Bytes per written packet at the default ATT MTU of 23. */
    private static final int PACKET_SIZE = 20;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler mainHandler;
    private boolean logEnabled;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime;
    private long operateTimeout;
    private BleScanRuleConfig scanRuleConfig;
    /** The running scan, null when none runs. */
    private ScanCallback scanCallback;
    /** Connected devices by MAC address. */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        mainHandler = new Handler(Looper.getMainLooper());
        bluetoothAdapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** A failed connect is tried again count times, interval ms apart, before onConnectFail. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /** A connect that has not finished after this many ms fails. */
    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /** A notify or write that the device has not acknowledged after this many ms fails. */
    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    /**
     * Scans by the scan rule and connects to the first device that matches it. Bluetooth off, or a
     * scan already running, gives onScanStarted(false).
     */
    public void scanAndConnect(final BleScanAndConnectCallback callback) {
        if (scanCallback != null || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        List<ScanFilter> filters = new ArrayList<>();
        if (scanRuleConfig.getServiceUuids() != null) {
            for (UUID uuid : scanRuleConfig.getServiceUuids()) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        final Runnable timeout = () -> {
            log("scan timed out");
            stopScan(scanner);
            callback.onScanFinished(null);
        };
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                final BleDevice bleDevice = new BleDevice(result.getDevice());
                if (!nameMatches(bleDevice.getName())) {
                    return;
                }
                final ScanCallback scan = this;
                post(() -> {
                    // Only the first match of this scan is taken.
                    if (scanCallback != scan) {
                        return;
                    }
                    log("found " + bleDevice.getName() + " " + bleDevice.getMac());
                    mainHandler.removeCallbacks(timeout);
                    stopScan(scanner);
                    callback.onScanning(bleDevice);
                    callback.onScanFinished(bleDevice);
                    callback.onStartConnect();
                    new Connection(bleDevice, callback).open();
                });
            }
        };
        log("scan started");
        post(() -> callback.onScanStarted(true));
        mainHandler.postDelayed(timeout, scanRuleConfig.getScanTimeOut());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters.isEmpty() ? null : filters, settings, scanCallback);
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        Connection connection = connection(bleDevice);
        if (connection == null) {
            post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!")));
            return;
        }
        connection.enableNotify(UUID.fromString(uuidService), UUID.fromString(uuidNotify), callback);
    }

    /** Sends data in packets of 20 bytes, each after the device acknowledged the one before. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, final BleWriteCallback callback) {
        // This stub never checks for null data, so a null array ends in a NullPointerException
        // while the packets are cut; FastBle instead reports null data through onWriteFailure and
        // does not write.
        Connection connection = connection(bleDevice);
        if (connection == null) {
            post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!")));
            return;
        }
        connection.write(UUID.fromString(uuidService), UUID.fromString(uuidWrite), data, callback);
    }

    /** Closes the link to the device, if it is connected; onDisConnected follows with isActiveDisConnected true. */
    public void disconnect(BleDevice bleDevice) {
        Connection connection = connection(bleDevice);
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : connections.values()) {
            connection.disconnect();
        }
    }

    private Connection connection(BleDevice bleDevice) {
        return bleDevice == null ? null : connections.get(bleDevice.getMac());
    }

    private boolean nameMatches(String name) {
        String[] names = scanRuleConfig.getDeviceNames();
        if (names == null || names.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String n : names) {
            if (scanRuleConfig.isFuzzy() ? name.contains(n) : name.equals(n)) {
                return true;
            }
        }
        return false;
    }

    private void stopScan(BluetoothLeScanner scanner) {
        scanner.stopScan(scanCallback);
        scanCallback = null;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    /**
     * The GATT link to one device, from connectGatt to close. GATT callbacks may come on any
     * thread, so its state changes are synchronized.
     */
    private final class Connection extends BluetoothGattCallback {

        private final BleDevice bleDevice;
        private final BleScanAndConnectCallback callback;
        private final Map<UUID, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
        private int retriesLeft = reConnectCount;
        private BluetoothGatt gatt;
        private boolean connected;
        private boolean activeDisconnect;
        /** The notify waiting for its descriptor write. */
        private BleNotifyCallback pendingNotify;
        /** The write waiting for its packets to be acknowledged. */
        private Write write;

        private final Runnable connectTimeout = () -> connectFailed(gatt,
                new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
        private final Runnable notifyTimeout = () -> notifyDone(
                new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
        private final Runnable writeTimeout = () -> writeFailed(
                new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));

        Connection(BleDevice bleDevice, BleScanAndConnectCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        synchronized void open() {
            mainHandler.postDelayed(connectTimeout, connectOverTime);
            BluetoothDevice device = bleDevice.getDevice();
            gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE)
                    : device.connectGatt(context, false, this);
        }

        synchronized void disconnect() {
            activeDisconnect = true;
            gatt.disconnect();
        }

        @Override
        public synchronized void onConnectionStateChange(final BluetoothGatt g, final int status, int newState) {
            if (g != gatt) {
                return;
            }
            log("connection state " + newState + ", status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!g.discoverServices()) {
                    connectFailed(g, new BleException(BleException.ERROR_CODE_GATT, "discoverServices failed"));
                }
            } else if (connected) {
                connected = false;
                connections.remove(bleDevice.getMac());
                g.close();
                gatt = null;
                final boolean active = activeDisconnect;
                post(() -> callback.onDisConnected(active, bleDevice, g, status));
            } else {
                connectFailed(g, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
            }
        }

        @Override
        public synchronized void onServicesDiscovered(final BluetoothGatt g, final int status) {
            if (g != gatt || connected) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectFailed(g, new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                return;
            }
            mainHandler.removeCallbacks(connectTimeout);
            connected = true;
            connections.put(bleDevice.getMac(), this);
            post(() -> callback.onConnectSuccess(bleDevice, g, status));
        }

        private synchronized void connectFailed(BluetoothGatt g, final BleException exception) {
            if (g == null || g != gatt) {
                return;
            }
            log("connect failed: " + exception);
            mainHandler.removeCallbacks(connectTimeout);
            g.close();
            gatt = null;
            if (retriesLeft > 0) {
                retriesLeft--;
                mainHandler.postDelayed(this::open, reConnectInterval);
            } else {
                post(() -> callback.onConnectFail(bleDevice, exception));
            }
        }

        @SuppressWarnings("deprecation")
        synchronized void enableNotify(UUID service, UUID uuid, final BleNotifyCallback cb) {
            BluetoothGattCharacteristic characteristic = characteristic(service, uuid);
            BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                post(() -> cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!")));
                return;
            }
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                post(() -> cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt setCharacteristicNotification fail")));
                return;
            }
            notifyCallbacks.put(uuid, cb);
            pendingNotify = cb;
            mainHandler.postDelayed(notifyTimeout, operateTimeout);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                notifyDone(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeDescriptor fail"));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (g == gatt) {
                notifyDone(status == BluetoothGatt.GATT_SUCCESS ? null
                        : new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
            }
        }

        /** Ends the pending notify: success when failure is null. */
        private synchronized void notifyDone(final BleException failure) {
            final BleNotifyCallback cb = pendingNotify;
            if (cb == null) {
                return;
            }
            pendingNotify = null;
            mainHandler.removeCallbacks(notifyTimeout);
            if (failure == null) {
                post(cb::onNotifySuccess);
            } else {
                notifyCallbacks.values().remove(cb);
                post(() -> cb.onNotifyFailure(failure));
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final BleNotifyCallback cb = notifyCallbacks.get(characteristic.getUuid());
            if (g != gatt || cb == null) {
                return;
            }
            final byte[] data = characteristic.getValue();
            post(() -> cb.onCharacteristicChanged(data));
        }

        synchronized void write(UUID service, UUID uuid, byte[] data, final BleWriteCallback cb) {
            BluetoothGattCharacteristic characteristic = characteristic(service, uuid);
            int writable = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
            if (characteristic == null || (characteristic.getProperties() & writable) == 0) {
                post(() -> cb.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support write!")));
                return;
            }
            write = new Write(characteristic, data, cb);
            writeNextPacket();
        }

        @SuppressWarnings("deprecation")
        private void writeNextPacket() {
            mainHandler.postDelayed(writeTimeout, operateTimeout);
            write.characteristic.setValue(write.packets.get(write.index));
            if (!gatt.writeCharacteristic(write.characteristic)) {
                writeFailed(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail"));
            }
        }

        @Override
        public synchronized void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final Write w = write;
            if (g != gatt || w == null || characteristic != w.characteristic) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                writeFailed(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                return;
            }
            mainHandler.removeCallbacks(writeTimeout);
            final int current = w.index + 1;
            final int total = w.packets.size();
            final byte[] justWrite = w.packets.get(w.index);
            post(() -> w.callback.onWriteSuccess(current, total, justWrite));
            w.index++;
            if (w.index < total) {
                writeNextPacket();
            } else {
                write = null;
            }
        }

        private synchronized void writeFailed(final BleException exception) {
            final Write w = write;
            if (w == null) {
                return;
            }
            write = null;
            mainHandler.removeCallbacks(writeTimeout);
            log("write failed: " + exception);
            post(() -> w.callback.onWriteFailure(exception));
        }

        private BluetoothGattCharacteristic characteristic(UUID service, UUID uuid) {
            BluetoothGattService gattService = gatt.getService(service);
            return gattService == null ? null : gattService.getCharacteristic(uuid);
        }
    }

    /** One write, cut into packets. */
    private static final class Write {

        final BluetoothGattCharacteristic characteristic;
        final List<byte[]> packets = new ArrayList<>();
        final BleWriteCallback callback;
        int index;

        Write(BluetoothGattCharacteristic characteristic, byte[] data, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.callback = callback;
            int start = 0;
            do {
                packets.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + PACKET_SIZE)));
                start += PACKET_SIZE;
            } while (start < data.length);
        }
    }
}
