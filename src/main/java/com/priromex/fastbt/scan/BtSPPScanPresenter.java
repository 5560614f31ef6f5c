/*
 * Receives classic Bluetooth discovery broadcasts and turns them into filtered device results.
 * prepare must run first: it stores the filters and callback and starts a background
 * HandlerThread, and onReceive then queues each found device on that thread. There handleResult
 * reports every device raw through onLeScan, and checkDevice filters it by MAC and name. Matches
 * go into the shared device list, and in connect mode a match also ends the scan.
 * notifyScanStarted and notifyScanStopped bracket a scan, arming an optional timeout and
 * delivering the list, and every abstract callback is posted to the main thread.
 */
package com.priromex.fastbt.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.priromex.fastbt.callback.BtSPPScanPresenterImp;
import com.priromex.fastbt.data.BtSPPDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BtSPPScanPresenter extends BroadcastReceiver {

    private static Logger logger = LogManager.getLogger(BtSPPScanPresenter.class);

    /**
     * Runs the subclass callbacks, the timeout and the stop requests on the main looper.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Set true by prepare and false by notifyScanStopped; while false, onReceive drops found
     * devices, which also keeps it from touching mHandler before prepare has created it.
     */
    private boolean mHandling;

    private String[] mDeviceName;
    private String mDeviceMac;
    private long mScanTimeout;
    private boolean mFuzzy;
    private boolean mNeedConnect;
    private BtSPPScanPresenterImp mBtSPPScanPresenterImp;

    /**
     * Matching devices for the current scan; notifyScanStarted empties it, and in connect mode its
     * first entry is the device the scanner connects.
     */
    private List<BtSPPDevice> mBtSPPDeviceList = new ArrayList<>();

    /**
     * Runs on the handler thread, so every discovered device reaches onLeScan before any
     * filtering; only checkDevice decides whether it counts as a match.
     */
    private void handleResult(final BtSPPDevice btSPPDevice) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onLeScan(btSPPDevice);
            }
        });
        checkDevice(btSPPDevice);
    }

    /**
     * Each call starts a fresh HandlerThread, and notifyScanStarted and notifyScanStopped use
     * mHandler and mHandlerThread, so this must run before either of them.
     */
    public void prepare(String[] deviceName, String deviceMac, boolean fuzzy, boolean needConnect ,long scanTimeout, BtSPPScanPresenterImp btSPPScanPresenterImp){
        this.mDeviceName = deviceName;
        this.mDeviceMac = deviceMac;
        this.mFuzzy = fuzzy;
        this.mNeedConnect = needConnect;
        this.mScanTimeout = scanTimeout;
        this.mBtSPPScanPresenterImp = btSPPScanPresenterImp;
        //init handler,handler callback receiver
        mHandlerThread = new HandlerThread(BtSPPScanPresenter.class.getSimpleName());
        mHandlerThread.start();
        mHandler = new ScanHandler(mHandlerThread.getLooper(), this);
        mHandling = true;
    }

    public boolean ismNeedConnect() {
        return mNeedConnect;
    }

    public BtSPPScanPresenterImp getBtSPPScanPresenterImp() {
        return mBtSPPScanPresenterImp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) { return; }
            logger.info("VelrezoBT:"+device.getName());
            // The device is logged even when no scan is active, but it is queued only while
            // handling.
            if (!mHandling) { return; }
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            // Message code 0 is the only one ScanHandler acts on; the device is stamped with the
            // receive time in milliseconds.
            msg.obj = new BtSPPDevice(device, 0, null, System.currentTimeMillis());
            mHandler.sendMessage(msg);
            if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                //do nothing
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {


        }
    }

    /**
     * With no MAC and no names every device matches. Otherwise a set MAC must equal the device's
     * case-insensitively, and when names are set at least one must match: as a substring if fuzzy,
     * exactly if not. For example, the name "OBD" matches a device called "OBDII-01" only when
     * fuzzy. A null device name counts as "", so a device with no name matches only an empty
     * filter name.
     */
    private void checkDevice(BtSPPDevice device) {
        if(TextUtils.isEmpty(mDeviceMac) && (mDeviceName == null || mDeviceName.length < 1)){
            correctDeviceAndNextStep(device);
        }else{
            if(!TextUtils.isEmpty(mDeviceMac)){
                if (!mDeviceMac.equalsIgnoreCase(device.getMac())) {
                    return;
                }
            }
            if(mDeviceName != null && mDeviceName.length > 0){
                final AtomicBoolean nameTruth = new AtomicBoolean(false);
                for(String name:mDeviceName) {
                    String deviceName = device.getName();
                    if (deviceName == null) {
                        deviceName = "";
                    }
                    if (mFuzzy ? deviceName.contains(name) : deviceName.equals(name)) {
                        nameTruth.set(true);
                    }
                }
                if(nameTruth.get()){
                    correctDeviceAndNextStep(device);
                }
            }else{
                correctDeviceAndNextStep(device);
            }
        }
    }

    /**
     * In connect mode the match is appended without a duplicate check and a stop is posted, and
     * stopping delivers the list. In scan mode each device is added and reported through
     * onScanning only once per scan.
     */
    private void correctDeviceAndNextStep(BtSPPDevice btSPPDevice) {
        if(mNeedConnect){
            mBtSPPDeviceList.add(btSPPDevice);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BtSPPScanner.getInstance().stopBtScan();
                }
            });
        }else{
            final AtomicBoolean listTruth = new AtomicBoolean(false);
            for(final BtSPPDevice btSPPDevice1:mBtSPPDeviceList){
                // Duplicates are found by comparing the wrapped BluetoothDevice objects, not the
                // BtSPPDevice wrappers, which differ for every broadcast.
                if(btSPPDevice1.getDevice().equals(btSPPDevice.getDevice())){
                    listTruth.set(true);
                }
            }
            if(!listTruth.get()){
                mBtSPPDeviceList.add(btSPPDevice);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onScanning(btSPPDevice);
                    }
                });
            }
        }
    }

    /**
     * Resets state left from the previous scan. A stop is scheduled only when discovery started
     * and the timeout is positive, so zero or less means no automatic stop; for example, 10000
     * calls stopBtScan 10 seconds later.
     */
    public final void notifyScanStarted(final boolean success) {
        mBtSPPDeviceList.clear();
        // This also clears the main handler, so a pending timeout from an earlier scan is
        // cancelled before the new one is armed.
        removeHandlerMsg();
        if (success && mScanTimeout > 0) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BtSPPScanner.getInstance().stopBtScan();
                }
            }, mScanTimeout);
        }
        // Posted after the clearing above so that removeHandlerMsg does not discard it.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onScanStarted(success);
            }
        });
    }

    /**
     * Quitting the thread and clearing both handlers discards queued devices and any pending
     * timeout. It also drops main-thread onLeScan and onScanning posts that have not run yet,
     * before onScanFinished is posted last.
     */
    public final void notifyScanStopped() {
        mHandling = false;
        mHandlerThread.quit();
        removeHandlerMsg();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback gets the presenter's own list object, which the next
                // notifyScanStarted clears.
                onScanFinished(mBtSPPDeviceList);
            }
        });
    }

    public final void removeHandlerMsg() {
        mMainHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the presenter weakly, so once the presenter has been collected any queued message is
     * ignored; only what 0 carries a device.
     */
    private static final class ScanHandler extends Handler {

        private final WeakReference<BtSPPScanPresenter> mBtSPPScanPresenter;

        ScanHandler(Looper loop, BtSPPScanPresenter presenter) {
            super(loop);
            mBtSPPScanPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            BtSPPScanPresenter presenter = mBtSPPScanPresenter.get();
            if (null == presenter) {
                return;
            }
            switch (msg.what) {
                case 0:
                    BtSPPDevice btSPPDevice = (BtSPPDevice) msg.obj;
                    if (btSPPDevice != null) {
                        presenter.handleResult(btSPPDevice);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * All four are invoked on the main thread through mMainHandler.
     */
    public abstract void onScanStarted(final boolean success);
    public abstract void onLeScan(BtSPPDevice btSPPDevice);
    public abstract void onScanning(BtSPPDevice btSPPDevice);
    public abstract void onScanFinished(List<BtSPPDevice> list);

}
