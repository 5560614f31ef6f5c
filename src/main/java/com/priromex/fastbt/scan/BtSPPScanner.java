/*
 * Singleton that runs one classic Bluetooth discovery at a time and routes its results through one
 * shared presenter to the caller's callback. startBtScan, reached through scanAndConnect, is
 * refused unless the state is idle; otherwise it registers the presenter as a receiver, prepares
 * it, restarts discovery and records the state. stopBtScan, triggered by the presenter's timeout
 * or by its first match in connect mode, cancels discovery, unregisters the receiver, returns the
 * state to idle and has the presenter deliver its list. In connect mode the first device of that
 * list is handed to BtSPPManager to connect.
 */
package com.priromex.fastbt.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.priromex.fastbt.BtSPPManager;
import com.priromex.fastbt.callback.BtSPPScanAndConnectCallback;
import com.priromex.fastbt.callback.BtSPPScanCallback;
import com.priromex.fastbt.callback.BtSPPScanPresenterImp;
import com.priromex.fastbt.data.BtSPPDevice;
import com.priromex.fastbt.data.BtSPPScanState;

import java.util.List;

public class BtSPPScanner {

    private static Logger logger = LogManager.getLogger(BtSPPScanner.class);

    /**
     * Changed only by startBtScan and stopBtScan, and it decides whether startBtScan may begin a
     * scan.
     */
    private BtSPPScanState mBtSPPScanState = BtSPPScanState.STATE_IDLE;
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered, so calling stopBtScan twice is harmless.
     */
    private boolean mBtReceiverRegistered = false;
    /**
     * The callback is cast by mode: connect mode requires a BtSPPScanAndConnectCallback, other
     * modes a BtSPPScanCallback, and any other type throws ClassCastException in onLeScan and
     * onScanFinished.
     */
    private BtSPPScanPresenter mBtSPPScanPresenter = new BtSPPScanPresenter() {
        @Override
        public void onScanStarted(boolean success) {
            BtSPPScanPresenterImp btSPPScanPresenterImp = mBtSPPScanPresenter.getBtSPPScanPresenterImp();
            if(btSPPScanPresenterImp != null){
                btSPPScanPresenterImp.onScanStarted(success);
            }
        }

        @Override
        public void onLeScan(BtSPPDevice btSPPDevice) {
            if(mBtSPPScanPresenter.ismNeedConnect()){
                BtSPPScanAndConnectCallback btSPPScanPresenterImp = (BtSPPScanAndConnectCallback) mBtSPPScanPresenter.getBtSPPScanPresenterImp();
                if(btSPPScanPresenterImp != null){
                    btSPPScanPresenterImp.onLeScan(btSPPDevice);
                }
            }else{
                BtSPPScanCallback btSPPScanPresenterImp = (BtSPPScanCallback) mBtSPPScanPresenter.getBtSPPScanPresenterImp();
                if(btSPPScanPresenterImp != null){
                    btSPPScanPresenterImp.onLeScan(btSPPDevice);
                }
            }
        }

        @Override
        public void onScanning(BtSPPDevice btSPPDevice) {
            BtSPPScanPresenterImp btSPPScanPresenterImp = mBtSPPScanPresenter.getBtSPPScanPresenterImp();
            if(btSPPScanPresenterImp != null){
                btSPPScanPresenterImp.onScanning(btSPPDevice);
            }
        }

        @Override
        public void onScanFinished(final List<BtSPPDevice> list) {
            if(mBtSPPScanPresenter.ismNeedConnect()){
                final BtSPPScanAndConnectCallback btSPPScanPresenterImp = (BtSPPScanAndConnectCallback) mBtSPPScanPresenter.getBtSPPScanPresenterImp();
                // An empty or null list is reported as onScanFinished(null) and nothing is
                // connected. With a list of A and B, A is reported and then connected, and B is
                // ignored.
                if(list == null || list.size() < 1){
                    if(btSPPScanPresenterImp != null){
                        btSPPScanPresenterImp.onScanFinished(null);
                    }
                }else{
                    if(btSPPScanPresenterImp != null){
                        btSPPScanPresenterImp.onScanFinished(list.get(0));
                    }
                    // connect to the first device after a 100ms delay
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BtSPPManager.getInstance().connect(list.get(0),btSPPScanPresenterImp);
                        }
                    }, 100);
                }
            }else{
                BtSPPScanCallback btSPPScanPresenterImp = (BtSPPScanCallback) mBtSPPScanPresenter.getBtSPPScanPresenterImp();
                if(btSPPScanPresenterImp != null){
                    btSPPScanPresenterImp.onScanFinished(list);
                }
            }
        }
    };

    /**
     * Holder class, so the JVM creates the single instance lazily and thread-safely on the first
     * getInstance call.
     */
    private static class BtSPPScannerHolder{
        private static final BtSPPScanner sBtSPPScanner = new BtSPPScanner();
    }

    public static BtSPPScanner getInstance(){
        return BtSPPScannerHolder.sBtSPPScanner;
    }

    /**
     * Uses connect mode: the first matching device stops the scan and is then connected with the
     * same callback.
     */
    public void scanAndConnect(String[] deviceName, String deviceMac, boolean fuzzy, long scanTimeout, BtSPPScanAndConnectCallback run) {
        startBtScan(deviceName, deviceMac, fuzzy, true, scanTimeout, run);
    }

    private synchronized void startBtScan(String[] deviceName, String deviceMac, boolean fuzzy, boolean needConnect,long scanTimeout,BtSPPScanPresenterImp run){
        // A busy scanner answers onScanStarted(false) directly on the caller's thread, and the
        // running scan continues untouched.
        if(mBtSPPScanState != BtSPPScanState.STATE_IDLE){
            if(run != null){
                run.onScanStarted(false);
            }
        }else{
            // The receiver is registered and the presenter prepared before startDiscovery, so no
            // early ACTION_FOUND broadcast is missed and mHandler already exists.
            registerBtReceiver();
            mBtSPPScanPresenter.prepare(deviceName, deviceMac, fuzzy, needConnect, scanTimeout, run);
            BluetoothAdapter adapter = BtSPPManager.getInstance().getBluetoothAdapter();
            // Any discovery already in progress is cancelled before this scan starts.
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            logger.info("VelrezoBT:start scan...");
            boolean success = adapter.startDiscovery();
            // If discovery fails the state stays idle so a later call can retry, and
            // notifyScanStarted(false) arms no timeout.
            mBtSPPScanState = success ? BtSPPScanState.STATE_SCANNING : BtSPPScanState.STATE_IDLE;
            mBtSPPScanPresenter.notifyScanStarted(success);
        }
    }

    /**
     * Safe to call more than once, but the presenter must have been prepared by an earlier
     * startBtScan, because notifyScanStopped quits its HandlerThread.
     */
    public synchronized void stopBtScan() {
        if(BtSPPManager.getInstance().getBluetoothAdapter() != null){
            BtSPPManager.getInstance().getBluetoothAdapter().cancelDiscovery();
        }
        unregisterBtReceiver();
        mBtSPPScanState = BtSPPScanState.STATE_IDLE;
        mBtSPPScanPresenter.notifyScanStopped();
    }

    /**
     * One receiver is registered under two filters; the single unregisterReceiver call removes
     * both.
     */
    private void registerBtReceiver() {
        IntentFilter intentFilterFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        BtSPPManager.getInstance().getContext().registerReceiver(mBtSPPScanPresenter, intentFilterFound);
        IntentFilter intentFilterFinish = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        BtSPPManager.getInstance().getContext().registerReceiver(mBtSPPScanPresenter, intentFilterFinish);
        mBtReceiverRegistered = true;
    }

    private void unregisterBtReceiver() {
        if(!mBtReceiverRegistered){
            return;
        }
        BtSPPManager.getInstance().getContext().unregisterReceiver(mBtSPPScanPresenter);
        mBtReceiverRegistered = false;
    }

    public BtSPPScanState getBluetoothSPPScanState() {
        return mBtSPPScanState;
    }


}
