/*
 * Bluetooth SPP transport to an ICAN VCI, held as a lazily created singleton. init configures the
 * shared BtSPPManager's scan rule; connect stores the ConnectListener and starts scan-and-connect,
 * whose callback forwards each event to it. writeData sends a hex string as bytes. Incoming chunks
 * gather in frameList until one frame is complete, then lose their first 8 bytes and go to the
 * VciCommListener from the latest write.
 */
package com.velrezo.sdvci.comm.impl;

import android.app.Application;
import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.comm.ConnectListener;
import com.velrezo.sdvci.comm.IVciCommWrapper;
import com.velrezo.sdvci.comm.VciCommListener;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.sdvci.utils.IcanFrameList;
import com.priromex.fastbt.BtSPPManager;
import com.priromex.fastbt.callback.BtSPPScanAndConnectCallback;
import com.priromex.fastbt.data.BtSPPDevice;
import com.priromex.fastbt.exception.BtException;
import com.priromex.fastbt.scan.BtScanRuleConfig;

import java.util.Arrays;

public class ICANVciCommWrapper implements IVciCommWrapper {

    private static Logger logger = LogManager.getLogger(ICANVciCommWrapper.class);

    private static IVciCommWrapper iVciCommWrapper;
    private static Application application;

    /**
     * This listener is replaced by each writeData or setVciCommListener call; while it is null,
     * incoming data is ignored, not buffered.
     */
    private VciCommListener vciCommListener;
    private ConnectListener connectListener;
    private BtSPPDevice curBtSPPDevice;

    private ICANVciCommWrapper() {
    }

    public static IVciCommWrapper getInstance() {
        if (iVciCommWrapper == null) {
            iVciCommWrapper = new ICANVciCommWrapper();
        }
        return iVciCommWrapper;
    }

    @Override
    public void init(Application application) {
        ICANVciCommWrapper.application = application;
        BtSPPManager.getInstance().init(application);

        String[] whiteNames = {"ICAN"};
        BtScanRuleConfig scanRuleConfig = new BtScanRuleConfig.Builder()
                .setDeviceName(true, whiteNames)   // 只连接ICAN蓝牙
                .setScanTimeOut(15 * 1000L)              // 扫描超时时间
                .build();
        // connect's scanAndConnect runs on the manager configured here, so init comes first.
        BtSPPManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * writeData clears this buffer and onDataReceive fills it until isOneVciFrame reports a full
     * frame.
     */
    private IcanFrameList frameList = new IcanFrameList();

    @Override
    public void connect(ConnectListener connectListener) {
        this.connectListener = connectListener;
        scanAndConnectBle();
    }

    @Override
    public void disConnectAll() {
        BtSPPManager.getInstance().dicConnect();
    }

    @Override
    public void disConnect() {
        BtSPPManager.getInstance().dicConnect();
    }

    @Override
    public void writeData(String data, VciCommListener vciCommListener) {
        this.vciCommListener = vciCommListener;
        if (logger.isTraceEnabled()) logger.trace("blevci-> send sense msg: " + data);
        // The buffer is cleared before sending so leftover chunks from an earlier, incomplete
        // reply don't merge with this request's reply.
        frameList.clear();
        // The hex string goes out as given; no length prefix or checksum is added here.
        BtSPPManager.getInstance().send(HexString.hexToByteArray(data));
    }

    private void scanAndConnectBle() {
        BtSPPManager.getInstance().scanAndConnect(new BtSPPScanAndConnectCallback() {
            @Override
            public void onStartConnect() {
                if (logger.isTraceEnabled()) {
                    logger.trace("blevci-> onStartConnect");
                }
                if (connectListener != null) connectListener.onStartConnect();
            }

            @Override
            public void onConnectFail(BtSPPDevice device, BtException exception) {
                if (logger.isTraceEnabled()) {
                    logger.trace("blevci-> onConnectFail:" + exception.toString());
                }
                // Failures use the fixed code -1; the BtException detail reaches only the trace
                // log.
                if (connectListener != null) connectListener.connectFail(-1);
            }

            @Override
            public void onConnectSuccess(String uuid, String macAddress, BtSPPDevice device) {
                if (logger.isTraceEnabled()) {
                    logger.trace("blevci-> onConnectSuccess: " + ((device != null) ? device.getName() : ""));
                }
                curBtSPPDevice = device;
                if (connectListener != null) connectListener.connectSuccess();
            }

            @Override
            public void onDisConnected(BtSPPDevice device) {
                if (logger.isTraceEnabled()) {
                    logger.trace("blevci-> onDisConnected: " + ((device != null) ? device.getName() : ""));
                }
                // Disconnects are reported with code 0 whatever the cause.
                if (connectListener != null) connectListener.onDisConnected(0);
            }

            @Override
            public void onScanStarted(boolean isStart) {
                if (logger.isTraceEnabled()) {
                    logger.trace("blevci-> onScanStarted:" + isStart);
                }
                if (connectListener != null) connectListener.onScanStarted(isStart);
            }

            @Override
            public void onScanning(BtSPPDevice device) {

            }

            @Override
            public void onScanFinished(BtSPPDevice device) {
                if (logger.isTraceEnabled()) {
                    logger.trace("blevci-> onScanFinished- bleName:" + ((device != null) ? device.getName() : ""));
                }
                // A null device at scan end is treated as a timeout: the manager is told to
                // disconnect, then the listener gets onScanTimeOut.
                if (device == null) {
                    disConnectAll();
                    if (connectListener != null) connectListener.onScanTimeOut();
                }
            }

            @Override
            public void onDataReceive(byte[] bytes) {
                if (logger.isTraceEnabled()) {
                    logger.trace("blevci-> rec origin msg: " + HexString.bytesToHex(bytes));
                }
                // Before the first write sets a listener, received chunks are dropped.
                if (vciCommListener != null) {
                    frameList.add(bytes);
                    if (frameList.isOneVciFrame()) {
                        bytes = frameList.getBytes();
                        // A frame shorter than 5 bytes is dropped without calling the listener.
                        if (bytes == null || bytes.length < 5) return;
                        // The first 8 bytes are cut off, so a 12-byte frame yields 4 bytes.
                        bytes = Arrays.copyOfRange(bytes, 8, bytes.length);
                        if (logger.isTraceEnabled())
                            logger.trace("blevci-> rec origin dataBytes: " + HexString.bytesToHex(bytes));
                        vciCommListener.recData(bytes);
                    }
                }
            }
        });
    }

    /**
     * The frame is the payload byte count (hex length halved, odd lengths rounding down) through
     * fixWithZeroInHigh at width 4, then 00, the payload, and an XOR checksum over all of it.
     */
    private String formatSendData(String serviceHexa) {
        String lengthHexa = Integer.toHexString(serviceHexa.length() / 2);
        lengthHexa = HexString.fixWithZeroInHigh(4, lengthHexa);
        String formatHexa = lengthHexa + "00" + serviceHexa;
        String checkSum = getChecksum(formatHexa);
        return formatHexa + checkSum;
    }

    private String getChecksum(String formatHexa) {
        int sum = 0;
        // An odd-length or empty string gives len 0 and returns an empty checksum before parsing,
        // so hexBytes is non-null at the loop.
        int len = (formatHexa.length() % 2 == 0) ? formatHexa.length() / 2 : 0;
        if (len == 0)
            return "";
        byte[] hexBytes = null;
        if (!TextUtils.isEmpty(formatHexa)) {
            hexBytes = HexString.hexToByteArray(formatHexa);
        }
        for (int i = 0; i < hexBytes.length; i++) {
            // For bytes 00 02 00 10 03 the XOR is 0x02 ^ 0x10 ^ 0x03 = 0x11.
            sum ^= hexBytes[i];
        }
        // The mask undoes sign extension: a lone byte 0x80 is -128 as an int, and -128 & 0xFF is
        // 128, giving "80".
        return HexString.fixWithZeroInHigh(2, Integer.toHexString(sum & 0xFF));
    }

    /**
     * This lets data be received without sending first, since onDataReceive ignores data while no
     * listener is set.
     */
    public void setVciCommListener(VciCommListener vciCommListener) {
        this.vciCommListener = vciCommListener;
    }

    @Override
    public boolean isWriteSuccess() {
        // Always true; the send call's outcome is not consulted.
        return true;
    }
}
