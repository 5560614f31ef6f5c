/*
 * Drives one VCI adapter over Bluetooth LE through the FastBle BleManager. init sets timeouts and
 * a scan filter, connect scans and connects, and after the GATT connect it waits 200 ms and turns
 * on notification before the ConnectListener hears of success. writeData wraps a hex payload in a
 * frame (two-byte length, a zero byte, the payload, an XOR checksum) and writes it to the write
 * characteristic. Notify packets build up in the shared FrameList until it holds a whole frame,
 * and the payload is then passed to the VciCommListener. Call init, then connect, then writeData,
 * because writes go to the device stored when the connection succeeds.
 */
package com.velrezo.sdvci.comm.impl;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.comm.ConnectListener;
import com.velrezo.sdvci.comm.IVciCommWrapper;
import com.velrezo.sdvci.comm.VciCommListener;
import com.velrezo.sdvci.constant.CGGattAttributes;
import com.velrezo.sdvci.constant.ConnectState;
import com.velrezo.sdvci.utils.FrameList;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.baselib.utils.SwapCode;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;

import java.util.Arrays;
import java.util.UUID;

public class VciCommWrapper implements IVciCommWrapper{

    private static Logger logger = LogManager.getLogger(VciCommWrapper.class);


    /**
     * Singleton holder, created lazily by getInstance.
     */
    private static IVciCommWrapper iVciCommWrapper;
    private static Application application;
    /**
     * Set only in onConnectSuccess and used by writeData and disConnect, so it stays null until
     * the first connection succeeds.
     */
    private BleDevice curBleDevice;
    private ConnectListener connectListener;
    /**
     * Set by writeData or setVciCommListener; while it is null, notify packets are logged but not
     * added to frameList.
     */
    private VciCommListener vciCommListener;
    /**
     * Joins notify packets into one VCI frame; it is cleared before each write and again after
     * each write succeeds, so reassembly starts fresh for each reply.
     */
    private FrameList frameList=new FrameList();
    /**
     * Reset to false by each writeData and set true only by the write callback, so isWriteSuccess
     * reports on the latest write.
     */
    private boolean writeSuccess=false;
    private VciCommWrapper(){

    }

    /**
     * 单例
     * */
    public  static IVciCommWrapper getInstance(){
        if(iVciCommWrapper==null){
            iVciCommWrapper = new VciCommWrapper();
        }
        return iVciCommWrapper;
    }

    /**
     * 初始化蓝牙操作对象
     * */
    public  void init(Application app){
        application = app;
        // FastBle timing: one reconnect attempt 5000 ms after a failed connect, a 20 s connect
        // timeout and a 5 s timeout per GATT operation.
        BleManager.getInstance().init(application);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
        String[] devicesName = {"VELREZO", "BR2262e-s"};
        UUID[] vciServiceUuid = new UUID[]{UUID.fromString(CGGattAttributes.SERVICE_VCI)};

        // Only devices that advertise the VCI service UUID and match one of the two names are
        // accepted (the first argument turns on FastBle's fuzzy name match), and scanning stops
        // after 10 s.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(vciServiceUuid)
                .setDeviceName(true,devicesName)
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * 连接VCI
     * */
    public void connect(ConnectListener connectListener){
        // Kept for every later scan, connect, disconnect and notify callback, including those of
        // the notify step in openNotify.
        this.connectListener = connectListener;
        scanAndConnectBle();
    }

    /**
     * 断开所有蓝牙连接
     * */
    public void disConnectAll(){
        BleManager.getInstance().disconnectAllDevice();
    }

    public void disConnect() {
        BleManager.getInstance().disconnect(curBleDevice);
    }

    /**
     * 发送data(sense) 帧
     * @param hexData 控制数据
     * */
    public void writeData(String hexData,final VciCommListener vciCommListener) {
        this.vciCommListener = vciCommListener;
        if(logger.isTraceEnabled()){
            logger.trace("blevci-> send sense msg: " + hexData);
        }
        // Reset before the write so that isWriteSuccess and the reassembly buffer refer only to
        // this request and its reply.
        writeSuccess=false;
        frameList.clear();
        BleManager.getInstance().write(
                curBleDevice,
                CGGattAttributes.SERVICE_VCI,
                CGGattAttributes.CHARACTERISTICS_WRITE,
                HexUtil.hexStringToBytes(formatSendData(hexData)),
                bleWriteCallback);
    }

    @Override
    public boolean isWriteSuccess() {
        return writeSuccess;
    }

    /**
     * 扫描连接 蓝牙
     * */
    private void scanAndConnectBle(){
        // FastBle scans with the configured rule and connects to the first matching device, then
        // reports each stage through the callbacks below.
        BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {

            @Override
            public void onScanStarted(boolean success) {
                if(logger.isTraceEnabled()){
                    logger.trace("blevci-> onScanStarted:" + success);
                }
                if(connectListener!=null){
                    connectListener.onScanStarted(success);
                }
            }

            @Override
            public void onScanning(BleDevice result) {
            }

            @Override
            public void onScanFinished(BleDevice bleDevice) {
                if(logger.isTraceEnabled()){
                    logger.trace("blevci-> onScanFinished- bleName:" + (bleDevice!=null? bleDevice.getName():""));
                }
                // A null device means nothing matched before the 10 s scan timeout, so all
                // connections are dropped before the timeout is reported.
                if (bleDevice == null) {
                    VciCommWrapper.this.disConnectAll();
                    if (connectListener != null) {
                        connectListener.onScanTimeOut();
                    }
                }
            }

            @Override
            public void onStartConnect() {
                if(logger.isTraceEnabled()){
                    logger.trace("blevci-> onStartConnect");
                }
                if(connectListener!=null){
                    connectListener.onStartConnect();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if(logger.isTraceEnabled()){
                    logger.trace("blevci-> onConnectFail:" + exception.toString());
                }
                if(connectListener!=null){
                    // Every connect failure is reported as UN_CONNECTED (-1), whatever the
                    // exception was.
                    connectListener.connectFail(ConnectState.UN_CONNECTED);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {

                if(logger.isTraceEnabled()){
                    logger.trace("blevci-> onConnectSuccess: " + (bleDevice!=null?bleDevice.getName():""));
                }
                // Stored before notify is enabled so that writeData and disConnect can reach the
                // device.
                curBleDevice = bleDevice;

                // Notification is enabled 200 ms after the connect rather than at once; Handler()
                // binds to the looper of the thread running this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openNotify(curBleDevice);
                    }
                }, 200);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                if(logger.isTraceEnabled()){
                    logger.trace("blevci-> onDisConnected: " + (device!=null?device.getName():""));
                }
                if(connectListener!=null){
                    // Passes the raw GATT status to the listener, not a ConnectState value.
                    connectListener.onDisConnected(status);
                }
            }
        });
    }


    /**
     * 连接成功后打开通知
     * */
    private void openNotify(BleDevice device) {
        // The listener gets connectSuccess only once notification is on, not on the GATT connect
        // itself. A notify failure is reported to the listener as a failed connect.
        BleManager.getInstance().notify(
                device,
                CGGattAttributes.SERVICE_VCI,
                CGGattAttributes.CHARACTERISTICS_NOTIFY,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        if(logger.isTraceEnabled()){
                            logger.trace("blevci-> onNotifySuccess");
                        }
                        if(connectListener!=null){
                            connectListener.connectSuccess();
                        }
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        if(logger.isTraceEnabled()){
                            logger.trace("blevci-> onNotifyFailure: " + exception.getDescription());
                        }
                        if(connectListener!=null){
                            connectListener.connectFail(ConnectState.UN_CONNECTED);
                        }
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        //  rec origin msg
                        logger.info("blevci-> rec origin msg: "+HexString.bytesToHex(data));
                        //  self-defined-frame to vci-frame
                        if(vciCommListener !=null){
                            //  add data->list
                            frameList.add(data);

                            //  whether the framelist is a VCIFrame and then to list->data
                            if(frameList.isOneVciFrame()){
                                // The joined bytes of the complete frame: length in bytes 0 and 1,
                                // a byte at offset 2, then the payload.
                                byte[] vciComData = frameList.getBytes();

                                // Frames shorter than 5 bytes are dropped without notice.
                                if(vciComData!=null && vciComData.length>=5){
                                    // payload length is in the first two bytes, payload starts at offset 3
                                    int payloadLength = SwapCode.bytesToInt(Arrays.copyOfRange(vciComData, 0, 2));
                                    // Keeps copyOfRange inside the array: in a 7-byte frame a
                                    // length of 3 passes (3 ≤ 7 − 3) and gives bytes 3 to 5, while
                                    // a length of 5 is rejected and the frame is dropped.
                                    if (payloadLength < 0 || payloadLength > vciComData.length - 3) {
                                        logger.info("blevci-> invalid payload length: " + payloadLength);
                                        return;
                                    }
                                    byte[] vciData =
                                            Arrays.copyOfRange(
                                                    vciComData,
                                                    3,
                                                    payloadLength + 3);

                                    logger.info("blevci-> rec sense msg: "+HexString.bytesToHex(vciData));
                                    //  received all sense msg
                                    vciCommListener.recData(vciData);

                                }

                            }
                        }

                    }
                });
    }


    /**
     * A single callback shared by every write, so it updates the same writeSuccess flag and
     * frameList.
     */
    private BleWriteCallback bleWriteCallback =new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite){
            writeSuccess = true;
            // Clears the buffer again once the write completes, so reply reassembly starts from
            // this point.
            frameList.clear();
            // The true argument makes FastBle put spaces between the hex bytes in the log line.
            logger.info("blevci-> write success, send vci msg: " + HexUtil.formatHexString(justWrite, true).toUpperCase());
        }

        @Override
        public void onWriteFailure(BleException e) {
            // change to show write status: success or failure
            writeSuccess = false;
            logger.info("blevci-> onWriteFailure: " + e.toString());
        }
    };

    /**
    发送data帧
     */
    private String formatSendData(String hexStr){
        // The length field counts payload bytes, taken as half the hex length and padded to four
        // digits. For "1003": 2 bytes gives "0002" + "00" + "1003" = "0002001003", whose checksum
        // "11" gives "000200100311". An odd-length hexStr makes dataStr odd, so the checksum comes
        // back empty.
        String dataStr = HexString.fixWithZeroInHigh(4,Integer.toHexString(hexStr.length()/2))+"00"+hexStr;

        String xorStr = getChecksum(dataStr);
        return dataStr+xorStr;
    }

    private String getChecksum(String dataStr) {
        // Odd-length hex cannot be split into bytes, so no checksum is produced.
        if (dataStr.length() % 2 != 0) {
            return "";
        }
        byte[] data = null;
        if (!TextUtils.isEmpty(dataStr))
            data = HexString.hexToByteArray(dataStr);
        int sum = 0x00;
        for (int i = 0; i < data.length; i++) {
            // XORs every byte of the frame; a Java byte of 0x80 or more is sign-extended to a
            // negative int here.
            sum ^= data[i];
        }
        // The mask removes those sign-extended high bits, keeping the sum within 0x00 to 0xFF.
        dataStr = Integer.toHexString(sum & 0xFF);
        // Pads to two hex digits, for example 0x5 becomes "05".
        return HexString.fixWithZeroInHigh(2, dataStr);
    }

    public void setVciCommListener(VciCommListener vciCommListener){
        // Lets replies be delivered to a listener without calling writeData first.
        this.vciCommListener = vciCommListener;
    }
}
