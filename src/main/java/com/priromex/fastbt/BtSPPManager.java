/*
 * Holds the app's single Bluetooth link. init sets the adapter and the main-thread handler,
 * initScanRule stores the discovery rule, and connect opens a socket on a worker thread and then
 * reads from it there. mSocket and mOutputStream are shared between that worker, send and
 * dicConnect, and every access to them holds the instance lock. init must run before connect, and
 * initScanRule before scanAndConnect, because each call uses fields those earlier calls set.
 */
package com.priromex.fastbt;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.priromex.fastbt.callback.BtSPPScanAndConnectCallback;
import com.priromex.fastbt.data.BtSPPDevice;
import com.priromex.fastbt.exception.OtherException;
import com.priromex.fastbt.scan.BtSPPScanner;
import com.priromex.fastbt.scan.BtScanRuleConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Process-wide entry of the classic Bluetooth (SPP) link: discovery through BtSPPScanner, then one
 * RFCOMM socket to the chosen device on the serial port profile UUID. The socket is read on its
 * own thread, which hands the bytes to the callback; the other callbacks come on the main looper.
 */
public class BtSPPManager {

    private static Logger logger = LogManager.getLogger(BtSPPManager.class);

    /**
     * Serial Port Profile
     */
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Set by init; null until then.
     */
    private Application mContext;
    /**
     * getDefaultAdapter returns null on a device with no Bluetooth adapter.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Carries the connect results and the disconnect to the main thread; onDataReceive does not go
     * through it.
     */
    private Handler mMainHandler;
    private BtScanRuleConfig mBtScanRuleConfig;
    /**
     * The live socket, or null. It is set only after connect succeeds and is cleared by dicConnect
     * or when the reader ends.
     */
    private BluetoothSocket mSocket;
    /**
     * Always written under the lock together with mSocket, so send sees the pair either both set
     * or both cleared.
     */
    private OutputStream mOutputStream;

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, without
     * explicit locking.
     */
    private static class BtSPPManagerHolder {
        private static final BtSPPManager sBtSPPManager = new BtSPPManager();
    }

    public static BtSPPManager getInstance() {
        return BtSPPManagerHolder.sBtSPPManager;
    }

    public void init(Application application) {
        mContext = application;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public Context getContext() {
        return mContext;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public void initScanRule(BtScanRuleConfig btScanRuleConfig) {
        mBtScanRuleConfig = btScanRuleConfig;
    }

    /**
     * Discovers devices by the scan rule; BtSPPScanner connects to the first match.
     */
    public void scanAndConnect(BtSPPScanAndConnectCallback callback) {
        // Uses the stored rule's names, fuzzy flag and timeout. It throws NullPointerException if
        // initScanRule has not run.
        BtSPPScanner.getInstance().scanAndConnect(mBtScanRuleConfig.getDeviceNames(), null,
                mBtScanRuleConfig.isFuzzy(), mBtScanRuleConfig.getScanTimeOut(), callback);
    }

    /**
     * Opens the RFCOMM socket on a new thread, which then reads it until the link closes.
     */
    public void connect(final BtSPPDevice btSPPDevice, final BtSPPScanAndConnectCallback callback) {
        // Runs on the caller's thread before the worker starts, unlike the later callbacks, which
        // are posted to the main looper.
        callback.onStartConnect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                InputStream inputStream;
                try {
                    // Both socket creation and connect can throw IOException, which the catch
                    // below turns into onConnectFail.
                    socket = btSPPDevice.getDevice().createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
                    // A running discovery slows the connection down.
                    mBluetoothAdapter.cancelDiscovery();
                    // Blocks this worker until the link is up or fails.
                    socket.connect();
                    // Only this worker thread ever reads the input stream, so it is taken outside
                    // the lock.
                    inputStream = socket.getInputStream();
                    // Published under the lock so that send and dicConnect, on other threads, see
                    // the new stream.
                    synchronized (BtSPPManager.this) {
                        mSocket = socket;
                        mOutputStream = socket.getOutputStream();
                    }
                } catch (final IOException e) {
                    logger.error("VelrezoBT:connect fail " + e.getMessage());
                    // socket is still null here if creation failed, and close returns early on
                    // null.
                    close(socket);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // e is declared final so the posted runnable can use it after the
                            // catch block ends.
                            callback.onConnectFail(btSPPDevice, new OtherException(e.getMessage()));
                        }
                    });
                    // Returns without a disconnect callback, so a failed connect reports only
                    // onConnectFail.
                    return;
                }
                logger.info("VelrezoBT:connected " + btSPPDevice.getMac());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnectSuccess(SPP_UUID, btSPPDevice.getMac(), btSPPDevice);
                    }
                });
                // Each read can return fewer bytes than the buffer holds; a read of 37 bytes is
                // passed on as a 37-byte copy.
                byte[] buffer = new byte[1024];
                try {
                    int length;
                    // read returns -1 when the stream ends; a local close makes read throw
                    // instead, which also leaves the loop.
                    while ((length = inputStream.read(buffer)) != -1) {
                        // The copy is needed because the next read reuses buffer. This callback
                        // runs on the worker thread, not the main thread.
                        callback.onDataReceive(Arrays.copyOf(buffer, length));
                    }
                } catch (IOException e) {
                    logger.info("VelrezoBT:link closed " + e.getMessage());
                }
                synchronized (BtSPPManager.this) {
                    // Clears the shared fields only if they still point at this socket, so a newer
                    // connection published in the meantime is kept.
                    if (mSocket == socket) {
                        mSocket = null;
                        mOutputStream = null;
                    }
                }
                // Closes this socket whether or not dicConnect already did; close errors are only
                // logged.
                close(socket);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reported once after every connection that succeeded, whether the peer or
                        // dicConnect ended it.
                        callback.onDisConnected(btSPPDevice);
                    }
                });
            }
        }, "BtSPPConnection").start();
    }

    /**
     * Writes the bytes to the connected device; nothing is sent while no device is connected.
     */
    public synchronized void send(byte[] data) {
        // Null before a connection is published and after it ends.
        if (mOutputStream == null) {
            logger.error("VelrezoBT:send while not connected");
            return;
        }
        try {
            // Holding the lock makes writes from several threads go out one after another, without
            // interleaving.
            mOutputStream.write(data);
            mOutputStream.flush();
        } catch (IOException e) {
            // The failure is only logged; the caller gets no error.
            logger.error("VelrezoBT:send fail " + e.getMessage());
        }
    }

    /**
     * Closes the link; the reading thread then ends and reports onDisConnected.
     */
    public synchronized void dicConnect() {
        // Closing the socket makes the worker's blocked read throw, which ends its loop and its
        // disconnect report.
        close(mSocket);
        mSocket = null;
        mOutputStream = null;
    }

    /**
     * Close that tolerates null, used by both the worker and dicConnect; an IOException is logged,
     * not thrown.
     */
    private void close(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            logger.error("VelrezoBT:close fail " + e.getMessage());
        }
    }
}
