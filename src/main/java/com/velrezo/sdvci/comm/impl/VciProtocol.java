/*
 * Drives a vehicle communication interface (VCI) through the link that VciCommWrapper provides. It
 * turns each request into a hex command frame and matches the adapter's reply to it. connect
 * records link state in connectStatus, and every command passes through writeData and then hexa.
 * hexa writes the frame and waits for recData, called back on the link's thread, to store a reply
 * whose first byte is the command's first byte plus 0x80. updateVciConfig reads per-ECU parameters
 * through SqliteP, picks CAN, raw CAN or K line, runs a fixed command sequence and reports to
 * UpdateVciConfigListener. sendData then sends a diagnostic request and polls read commands until
 * a parsed reply arrives or the timeout passes.
 */
package com.velrezo.sdvci.comm.impl;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.comm.ConnectListener;
import com.velrezo.sdvci.comm.IVciCommWrapper;
import com.velrezo.sdvci.comm.IVciProtocol;
import com.velrezo.sdvci.comm.UpdateVciConfigListener;
import com.velrezo.sdvci.comm.VciCommListener;
import com.velrezo.sdvci.constant.ProtocolID;
import com.velrezo.sdvci.utils.Arrays;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.baselib.utils.SwapCode;
import com.bralalor.db.SqliteP;
import com.bralalor.db.po.TVci;

import java.util.HashMap;
import java.util.Map;

/**
 * The class of VCI protocol
 */
public class VciProtocol implements IVciProtocol, VciCommListener {
    /**
     * Communication retry number
     */
    private static final int COM_TRY_TIMES = 3;
    /**
     * default wait 78 retry counter
     */
    private static final int WAIT_78_COUNT = 6;
    /**
     * Connection state
     */
    private int connectStatus;
    /**
     * response received from the VCI
     */
    private String receiveHex;
    /**
     * last command sent to the VCI
     */
    private String sendCmd;
    /**
     * device connection listener
     */
    private ConnectListener connectListener;
    /**
     * device communication interface
     */
    private IVciCommWrapper iVciCommWrapper;

    /**
     * vci configuration update listener
     */
    private UpdateVciConfigListener updateVciConfigListener;
    /**
     * internal model
     */
    private String internalModel;
    /**
     * family name
     */
    private String familyName;
    /**
     * ECU name
     */
    private String ecuName;
    /**
     * protocol parameter
     */
    private int mProtocol;
    /**
     * A flag for function address
     */
    private boolean isFuncAddress;
    /**
     * Address mode parameter of protocol configuration
     */
    private int addrMode;
    /**
     * A flag for Can Line
     */
    private boolean isCanLine;
    /**
     * A flag for Raw Can Line
     */
    private boolean isRawLine;
    /**
     * wait 78 retry counter
     */
    private int wait78Count;
    /**
     * vci start flag
     */
    private boolean vciStart = false;

    /**
     * hexa request id
     */
    private String hexaReqID;

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static IVciProtocol iVciProtocol;
    /**
     * Class-wide logger; the "debug" info lines and the "blevci->" trace lines throughout go
     * through it.
     */
    private static Logger logger = LogManager.getLogger(VciProtocol.class);

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private VciProtocol() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IVciProtocol getInstance() {
        if (iVciProtocol == null) {
            iVciProtocol = new VciProtocol();
        }
        return iVciProtocol;
    }

    /**
     * Must run before connect, disConnect or any command, because iVciCommWrapper is only assigned
     * here and all of those use it.
     */
    @Override
    public void init(Application application) {
        iVciCommWrapper = VciCommWrapper.getInstance();
        iVciCommWrapper.init(application);
    }

    /**
     * connectStatus values used here: 0 initial, 1 connecting, 2 connected, -1 connect failed, -2
     * disconnected. If the link is already up, only onConnected is reported and no new connection
     * is started.
     */
    @Override
    public void connect() {
        if (connectStatus == 2) {
            if (logger.isTraceEnabled()) {
                logger.trace("The Ble is Connected.");
            }
            if (connectListener != null) {
                connectListener.onConnected();
            }
            return;
        }
        // Marked as connecting before the wrapper call, so hexa rejects commands until a success
        // callback sets 2.
        connectStatus = 1;
        // The wrapper listener reads the connectListener field at each callback, so a listener
        // registered or replaced after connect() still receives the later events.
        iVciCommWrapper.connect(new ConnectListener() {
            @Override
            public void onScanStarted(boolean success) {
                if (connectListener != null) {
                    connectListener.onScanStarted(success);
                }
            }

            @Override
            public void onScanTimeOut() {
                if (connectListener != null) {
                    connectListener.onScanTimeOut();
                }
            }

            @Override
            public void onStartConnect() {
                if (connectListener != null) {
                    connectListener.onStartConnect();
                }
            }

            // Status must become 2 before openAppMode runs, otherwise hexa would refuse the
            // command and return an empty string.
            @Override
            public void connectSuccess() {
                connectStatus = 2;
                // openAppMode blocks in writeData for up to a few seconds, so it runs on its own
                // thread rather than on the callback thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        openAppMode();
                    }
                }).start();
                // Handler() binds to the Looper of the thread delivering this callback, which must
                // have one. The outer listener hears of success about 1000 ms later, giving the
                // app-mode command time to go out first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (connectListener != null) {
                            connectListener.connectSuccess();
                        }
                    }
                }, 1000);
            }

            // Same connected state as connectSuccess, but openAppMode is not sent and there is no
            // delay.
            @Override
            public void onConnected() {
                connectStatus = 2;
                if (connectListener != null) {
                    connectListener.onConnected();
                }
            }

            @Override
            public void connectFail(int errorCode) {
                // Any status other than 2 makes every later command return "" without touching the
                // link.
                connectStatus = -1;
                if (connectListener != null) {
                    connectListener.connectFail(errorCode);
                }
            }

            @Override
            public void onDisConnected(int errorCode) {
                connectStatus = -2;
                if (connectListener != null) {
                    connectListener.onDisConnected(errorCode);
                }
            }
        });
    }

    /**
     * Order matters. vciStart is cleared so the next send uses the start message type. The
     * periodic, stop and disconnect-protocol commands go out while connectStatus is still 2. Only
     * then is the link dropped, because after that hexa would refuse them.
     */
    @Override
    public void disConnect() {
        vciStart = false;
        stopPeriodicMsg();
        stopProtocol();
        disConnectProtocol();
        iVciCommWrapper.disConnect();
    }

    /**
     * Runs synchronously on the calling thread, and the outcome is reported only through the
     * listener stored here. The protocol is stopped and disconnected first so detectProtocol's
     * connectProtocol starts from a clean state.
     */
    @Override
    public void updateVciConfig(String internalModel, String familyName, String ecuName, UpdateVciConfigListener updateVciConfigListener) {
        this.internalModel = internalModel;
        this.familyName = familyName;
        this.ecuName = ecuName;
        this.updateVciConfigListener = updateVciConfigListener;
        vciStart = false;
        stopProtocol();
        disConnectProtocol();
        detectProtocol(internalModel, familyName, ecuName);
    }

    @Override
    public boolean updateVciConfig(String internalModel, String familyName, String ecuName) {

        return false;
    }

    @Override
    public void setFuncAddr(boolean isFuncAddr) {
        // Read by sendMsgForCan, which writes 0x01 (functional) or 0x00 (physical) into byte 4 of
        // each CAN send frame.
        this.isFuncAddress = isFuncAddr;
    }

    /**
     * detect protocol
     *
     * @param internalModel
     * @param familyName
     * @param ecuName
     * @return
     */
    private boolean detectProtocol(String internalModel, String familyName, String ecuName) {
        // Establish a protocol connection
        connectProtocol();

        // These fields repeat what updateVciConfig already stored; the database lookups below key
        // on the ecuName parameter.
        this.internalModel = internalModel;
        this.familyName = familyName;
        this.ecuName = ecuName;

        // No row or an empty value for this ECU parameter selects CAN (ISO15765_PS); any non-empty
        // value selects K line (ISO14230_PS). isCanLine later decides which send frame sendMsg
        // builds.
        TVci vciProtoI1 = SqliteP.get().queryTVci(ecuName, "");
        if (vciProtoI1 == null || TextUtils.isEmpty(vciProtoI1.getParaValue())) {
            // CAN
            mProtocol = ProtocolID.ISO15765_PS;
            isCanLine = true;
        } else {
            // K
            mProtocol = ProtocolID.ISO14230_PS;
            isCanLine = false;
        }

        if (mProtocol == ProtocolID.ISO15765_PS) {
            // CAN
            TVci vciBaudrate = SqliteP.get().queryTVci(ecuName, "CP_Baudrate");
            // CAN defaults to 500000 baud unless CP_Baudrate holds a value. Integer.parseInt
            // throws NumberFormatException on a non-numeric value, and that exception propagates
            // out of updateVciConfig.
            int baudrate = 500000;
            if (vciBaudrate != null && !TextUtils.isEmpty(vciBaudrate.getParaValue())) {
                baudrate = Integer.parseInt(vciBaudrate.getParaValue());
            }
            TVci vciRequestAddrMode = SqliteP.get().queryTVci(ecuName, "CP_RequestAddrMode");
            if (vciRequestAddrMode != null && !TextUtils.isEmpty(vciRequestAddrMode.getParaValue())) {
                // addrMode is a field, so when this ECU has no CP_RequestAddrMode row it keeps the
                // value from the previous configuration rather than resetting to 0.
                addrMode = Integer.parseInt(vciRequestAddrMode.getParaValue());
            }

            Map<String, String> canIds;
            // Address mode 2 uses the functional request ID (CP_CanFuncReqId); every other mode
            // uses the physical one (CP_CanPhysReqId).
            if (addrMode == 2) {
                canIds = setCanIds(ecuName, true);
            } else {
                canIds = setCanIds(ecuName, false);
            }

            // An empty ECU name selects raw CAN. That sets isRawLine, which makes sendData use the
            // raw send and read commands.
            if (ecuName.equals("")) {
                isRawLine = true;
                // Raw CAN line filter setting
                boolean isCanSuccess = setVciFilterForRawCan(ecuName, canIds, baudrate);
                // Only the success or failure of the filter sequence is reported; code -1 is the
                // only failure code used.
                if (isCanSuccess) {
                    if (updateVciConfigListener != null) {
                        updateVciConfigListener.updateVciConfigSuccess();
                    }
                } else {
                    if (updateVciConfigListener != null) {
                        updateVciConfigListener.updateVciConfigFail(-1);
                    }
                }
            } else {
                // isRawLine is reset here so a previous raw configuration no longer diverts
                // sendData.
                isRawLine = false;
                // CAN line filter setting
                boolean isCanSuccess = setVciFilter(ecuName, canIds, baudrate);
                if (isCanSuccess) {
                    if (updateVciConfigListener != null) {
                        updateVciConfigListener.updateVciConfigSuccess();
                    }
                } else {
                    if (updateVciConfigListener != null) {
                        updateVciConfigListener.updateVciConfigFail(-1);
                    }
                }
            }
        } else {
            // K
            TVci vciBaudrate = SqliteP.get().queryTVci(ecuName, "CP_Baudrate");
            // K line defaults to 10400 baud. The K filter methods receive this value, but
            // setConfigForK configures the VCI with a fixed 10400.
            int baudrate = 10400;
            if (vciBaudrate != null) {
                if (!TextUtils.isEmpty(vciBaudrate.getParaValue())) {
                    baudrate = Integer.parseInt(vciBaudrate.getParaValue());
                }
            }
            TVci vciRequestAddrMode = SqliteP.get().queryTVci(ecuName, "CP_RequestAddrMode");
            if (vciRequestAddrMode != null) {
                if (!TextUtils.isEmpty(vciRequestAddrMode.getParaValue())) {
                    addrMode = Integer.parseInt(vciRequestAddrMode.getParaValue());
                }
            }
            // Request/response IDs
            Map<String, String> canIds;
            // Same address-mode choice as the CAN branch; the K filter methods take single bytes
            // from these IDs.
            if (addrMode == 2) {
                canIds = setCanIds(ecuName, true);
            } else {
                canIds = setCanIds(ecuName, false);
            }

            if (ecuName.contains("")) {
                // EPS 9141 line filter setting
                boolean isKepsSuccess = setVciFilterForKEPS9141(ecuName, canIds, baudrate);
                if (isKepsSuccess) {
                    if (updateVciConfigListener != null) {
                        updateVciConfigListener.updateVciConfigSuccess();
                    }
                } else {
                    if (updateVciConfigListener != null) {
                        updateVciConfigListener.updateVciConfigFail(-1);
                    }
                }
            } else if (ecuName.contains("")) {
                // KMSE line filter setting
                boolean isKmseSuccess = setVciFilterForKMSE(ecuName, canIds, baudrate);
                if (isKmseSuccess) {
                    if (updateVciConfigListener != null) {
                        updateVciConfigListener.updateVciConfigSuccess();
                    }
                } else {
                    if (updateVciConfigListener != null) {
                        updateVciConfigListener.updateVciConfigFail(-1);
                    }
                }
            } else {
                // K line filter setting
                boolean isKSuccess = setVciFilterForK(ecuName, canIds, baudrate);
                if (isKSuccess) {
                    if (updateVciConfigListener != null) {
                        updateVciConfigListener.updateVciConfigSuccess();
                    }
                } else {
                    if (updateVciConfigListener != null) {
                        updateVciConfigListener.updateVciConfigFail(-1);
                    }
                }
            }
        }

        // Returns true whatever happened; the real outcome reaches the caller only through
        // updateVciConfigListener.
        return true;
    }

    /**
     * Line Filter setting
     * <p>
     * 1. Protocol setting
     * 2. 7DF as the source/target ID
     * 3. Source ID
     * 4. Target ID
     * 5. start Protocol
     * 6. Set Heartbeat packets
     */
    private boolean setVciFilter(String ecuName, Map<String, String> canIds, int baudrate) {
        // Protocol setting
        if (!setConfig(ecuName, baudrate)) {
            // Every step aborts at its first bad reply, so a failure leaves the adapter partly
            // configured. A good reply is the command byte plus 0x80 followed by status 00, which
            // getErrorMsg names NOERROR.
            return false;
        }

        // 7DF as the source/target ID
        String resp7Df = set7DfCanId();
        // 8400 is the accepted reply to a 0x04 protocol-parameter command (0x04 + 0x80 = 0x84,
        // status 00).
        if (TextUtils.isEmpty(resp7Df) || !resp7Df.startsWith("8400")) {
            return false;
        }

        // Source ID
        String respForSa = setSaCanId(canIds);
        // With an empty ID map, setSaCanId returns "", which fails this check.
        if (TextUtils.isEmpty(respForSa) || !respForSa.startsWith("8400")) {
            return false;
        }

        // Target ID
        String respForTa = setTaCanId(canIds);
        if (TextUtils.isEmpty(respForTa) || !respForTa.startsWith("8400")) {
            return false;
        }

        // Start protocol
        String respForStart = startProtocol();
        // 8700 is the accepted reply to the single-byte 0x07 start command.
        if (TextUtils.isEmpty(respForStart) || !respForStart.startsWith("8700")) {
            return false;
        }

        // Set Heartbeat packets
        String respForPeriodic = setPeriodic(4500, new byte[]{}, 1);
        if (TextUtils.isEmpty(respForPeriodic) || !respForPeriodic.startsWith("")) {
            return false;
        }
        return true;
    }

    /**
     * Raw CAN Line Filter setting
     * <p>
     * 1. Protocol setting
     */
    private boolean setVciFilterForRawCan(String ecuName, Map<String, String> canIds, int baudrate) {
        // Protocol setting
        if (!setRawCanConfig(ecuName, baudrate)) {
            // Raw CAN needs only the 0x0E protocol command; no IDs, start command or heartbeat are
            // sent.
            return false;
        }

        return true;
    }

    /**
     * Configuration settings
     */
    private boolean setConfig(String ecuName, int baudrate) {
        // A missing row gives a null value, which fails the equality checks below and skips the
        // VCI-level setup.
        TVci vciProtoI1 = SqliteP.get().queryTVci(ecuName, "");
        TVci vciProtoI2 = SqliteP.get().queryTVci(ecuName, "");
        String vciProtoI1Value = vciProtoI1 == null ? null : vciProtoI1.getParaValue();
        String vciProtoI2Value = vciProtoI2 == null ? null : vciProtoI2.getParaValue();
        // The pin, protocol and baud commands go out only for this one pair of values, using pin
        // 0, protocol 1 and the ECU's baud rate. For other values the adapter keeps its current
        // VCI settings.
        if ("6".equals(vciProtoI1Value)
                && "14".equals(vciProtoI2Value)) {
            // VCI setting
            boolean isVciSuccess = setVci(0, baudrate, 1);
            if (!isVciSuccess) {
                return false;
            }
        }

        // Both protocol-parameter commands must answer 8400, in this order, before setVciFilter
        // goes on to the IDs.
        String respForProtocolSetting1 = setProtocol1(); //Protocol setting 1
        if (TextUtils.isEmpty(respForProtocolSetting1) || !respForProtocolSetting1.startsWith("8400")) {
            return false;
        }

        String respForProtocolSetting2 = setProtocol2();  // Protocol setting 2
        if (TextUtils.isEmpty(respForProtocolSetting2) || !respForProtocolSetting2.startsWith("8400")) {
            return false;
        }

        return true;
    }

    /**
     * Raw Can Configuration settings
     */
    private boolean setRawCanConfig(String ecuName, int baudrate) {

        // Uses command 0x0E, which carries no length byte, unlike the 0x04 protocol command.
        String respForRawProtocolSetting = setRawProtocol(new byte[]{});  //RAW Protocol setting
        if (TextUtils.isEmpty(respForRawProtocolSetting) || !respForRawProtocolSetting.startsWith("")) {
            return false;
        }

        return true;
    }


    /**
     * VCI configuration setting
     */
    private boolean setVci(int pin, int baudrate, int proto) {
        // VCI-level commands all use command byte 0x03, so each accepted reply starts 8300. The
        // sequence stops at the first failure, leaving earlier settings applied.
        String pinLevel = setVciWithPin(pin); //VCI pin setting
        if (TextUtils.isEmpty(pinLevel) || !pinLevel.startsWith("8300")) {
            return false;
        }

        String protocal = setVciWithProtocol(proto); //VCI protocol setting
        if (TextUtils.isEmpty(protocal) || !protocal.startsWith("8300")) {
            return false;
        }

        String baudrateRet = setVciWithBaudrate(baudrate);//VCI baudrate setting
        if (TextUtils.isEmpty(baudrateRet) || !baudrateRet.startsWith("8300")) {
            return false;
        }
        return true;
    }

    /**
     * K line setting
     */
    private boolean setVciFilterForK(String ecuName, Map<String, String> canIds, int baudrate) {
        // The VCI pin, protocol and both protocol-parameter commands must succeed before any
        // address bytes are sent.
        boolean isConfig = setConfigForK(ecuName);
        if (!isConfig) {
            return false;
        }

        // setCanIds yields at most one pair. For each pair, byte 3 of the response ID, the lowest
        // byte of the 8-digit hex form, goes into the source command and byte 3 of the request ID
        // into the target command. For example, "000007E8" supplies 0xE8.
        for (String key : canIds.keySet()) {
            byte[] keyBytes = HexString.hexToByteArray(key);
            byte[] valueBytes = HexString.hexToByteArray(canIds.get(key));
            byte[] byteSaParas = new byte[]{};
            byteSaParas[2] = valueBytes[3];
            String respForSa = setProtocol(byteSaParas);
            if (TextUtils.isEmpty(respForSa) || !respForSa.startsWith("8400")) {
                return false;
            }
            byte[] byteTaParas = new byte[]{};
            byteTaParas[2] = keyBytes[3];
            String respForTa = setProtocol(byteTaParas);
            if (TextUtils.isEmpty(respForTa) || !respForTa.startsWith("8400")) {
                return false;
            }
        }

        // Once addresses are set, the protocol is started with 0x07 and must answer 8700.
        String respForStart = startProtocol();
        if (TextUtils.isEmpty(respForStart) || !respForStart.startsWith("8700")) {
            return false;
        }

        // Set Heartbeat packets
        String respForPeriodic = setPeriodic(2000, new byte[]{}, 0);
        if (TextUtils.isEmpty(respForPeriodic) || !respForPeriodic.startsWith("")) {
            return false;
        }

        return true;
    }

    /**
     * K line setting (EPS 9141 type)
     */
    private boolean setVciFilterForKEPS9141(String ecuName, Map<String, String> canIds, int baudrate) {
        // Same configuration and address sequence as setVciFilterForK; the only difference is the
        // heartbeat interval below.
        boolean isConfig = setConfigForK(ecuName);
        if (!isConfig) {
            return false;
        }
        for (String key : canIds.keySet()) {
            byte[] keyBytes = HexString.hexToByteArray(key);
            byte[] valueBytes = HexString.hexToByteArray(canIds.get(key));

            byte[] byteSaParas = new byte[]{};
            byteSaParas[2] = valueBytes[3];
            String respForSa = setProtocol(byteSaParas);
            if (TextUtils.isEmpty(respForSa) || !respForSa.startsWith("8400")) {
                return false;
            }
            byte[] byteTaParas = new byte[]{};
            byteTaParas[2] = keyBytes[3];
            String respForTa = setProtocol(byteTaParas);
            if (TextUtils.isEmpty(respForTa) || !respForTa.startsWith("8400")) {
                return false;
            }
        }

        String respForStart = startProtocol();
        if (TextUtils.isEmpty(respForStart) || !respForStart.startsWith("8700")) {
            return false;
        }

        // Set Heartbeat packets
        String respForPeriodic = setPeriodic(6000, new byte[]{}, 0);
        if (TextUtils.isEmpty(respForPeriodic) || !respForPeriodic.startsWith("")) {
            return false;
        }

        return true;
    }

    /**
     * K line setting (KMSE type)
     */
    private boolean setVciFilterForKMSE(String ecuName, Map<String, String> canIds, int baudrate) {
        // Same sequence as setVciFilterForK, including the 2000 ms heartbeat; kept as its own path
        // for the KMSE branch in detectProtocol.
        boolean isConfig = setConfigForK(ecuName);
        if (!isConfig) {
            return false;
        }
        for (String key : canIds.keySet()) {

            byte[] keyBytes = HexString.hexToByteArray(key);
            byte[] valueBytes = HexString.hexToByteArray(canIds.get(key));
            byte[] byteSaParas = new byte[]{};
            byteSaParas[2] = valueBytes[3];
            String respForSa = setProtocol(byteSaParas);
            if (TextUtils.isEmpty(respForSa) || !respForSa.startsWith("8400")) {
                return false;
            }
            byte[] byteTaParas = new byte[]{};
            byteTaParas[2] = keyBytes[3];
            String respForTa = setProtocol(byteTaParas);
            if (TextUtils.isEmpty(respForTa) || !respForTa.startsWith("8400")) {
                return false;
            }
        }

        String respForStart = startProtocol();
        if (TextUtils.isEmpty(respForStart) || !respForStart.startsWith("8700")) {
            return false;
        }

        // Set Heartbeat packets
        String respForPeriodic = setPeriodic(2000, new byte[]{}, 0);
        if (TextUtils.isEmpty(respForPeriodic) || !respForPeriodic.startsWith("")) {
            return false;
        }

        return true;
    }

    /**
     * K line configuration
     */
    private boolean setConfigForK(String ecuName) {
        TVci vciProtoI1 = SqliteP.get().queryTVci(ecuName, "");
        // Values 7 and 8 select pins 23 and 24 with protocol 17, and value 9 selects pin 25 with
        // protocol 16, all at 10400 baud. Any other value is logged and fails the configuration.
        if ("7".equals(vciProtoI1.getParaValue())) {
            boolean isVciSuccess = setVci(23, 10400, 17);
            if (!isVciSuccess) {
                return false;
            }
        } else if ("8".equals(vciProtoI1.getParaValue())) {
            boolean isVciSuccess = setVci(24, 10400, 17);
            if (!isVciSuccess) {
                return false;
            }
        } else if ("9".equals(vciProtoI1.getParaValue())) {
            boolean isVciSuccess = setVci(25, 10400, 16);
            if (!isVciSuccess) {
                return false;
            }
        } else {
            // Unsupported K line configuration
            logger.error("");
            return false;
        }

        // Protocol configuration 1
        byte[] protocol = new byte[]{};
        // The first parameter set depends on the same database value as the pin choice.
        if ("8".equals(vciProtoI1.getParaValue())) {
            protocol = new byte[]{};
        } else if ("9".equals(vciProtoI1.getParaValue())) {
            protocol = new byte[]{};
        }
        String respForProtocolSetting1 = setProtocol(protocol);
        if (TextUtils.isEmpty(respForProtocolSetting1) || !respForProtocolSetting1.startsWith("8400")) {
            return false;
        }

        // Protocol configuration 2
        if (!TextUtils.isEmpty(ecuName) && ecuName.contains("")) {
            protocol = new byte[]{};
        } else {
            protocol = new byte[]{};
        }

        // For value 8, ECU names containing ABS_K get their own second parameter set, overriding
        // the choice made just above.
        if ("8".equals(vciProtoI1.getParaValue())) {
            if (!TextUtils.isEmpty(ecuName) && ecuName.contains("ABS_K")) {
                protocol = new byte[]{};
            } else {
                protocol = new byte[]{};
            }

        }
        String respForProtocolSetting2 = setProtocol(protocol);
        // Unlike the other steps, any non-empty reply is accepted here; the 8400 prefix is not
        // checked.
        if (TextUtils.isEmpty(respForProtocolSetting2)) {
            return false;
        }

        return true;
    }

    /**
     * VCI pin setting
     *
     * @param pin VCI PIN
     * @return Return Result
     */
    private String setVciWithPin(int pin) {
        // Frame layout: "03", a one-byte length (always 02), then 0x70 and the pin byte. Pin 23
        // gives "03027017". A pin missing from the switch keeps 0x00, the same as pin 0.
        byte[] errorMsgCmd = new byte[]{(byte) 0x70, (byte) 0x00};

        switch (pin) {
            case 0:
                errorMsgCmd[1] = (byte) 0x00;
                break;
            case 1:
                errorMsgCmd[1] = (byte) 0x01;
                break;
            case 2:
                errorMsgCmd[1] = (byte) 0x02;
                break;
            case 3:
                errorMsgCmd[1] = (byte) 0x03;
                break;
            case 17:
                errorMsgCmd[1] = (byte) 0x11;
                break;
            case 19:
                errorMsgCmd[1] = (byte) 0x13;
                break;
            case 23:
                errorMsgCmd[1] = (byte) 0x17;
                break;
            case 24:
                errorMsgCmd[1] = (byte) 0x18;
                break;
            case 25:
                errorMsgCmd[1] = (byte) 0x19;
                break;
            case 27:
                errorMsgCmd[1] = (byte) 0x1B;
                break;
            case 28:
                errorMsgCmd[1] = (byte) 0x1C;
                break;
            case 29:
                errorMsgCmd[1] = (byte) 0x1D;
                break;
            case 31:
                errorMsgCmd[1] = (byte) 0x1F;
                break;
            case 32:
                errorMsgCmd[1] = (byte) 0x20;
                break;
            default:
                break;
        }

        int signalLength = 2;
        // fixWithZeroInHigh pads the length to two hex digits, so 2 becomes "02".
        sendCmd = "03" + HexString.fixWithZeroInHigh(2, Integer.toHexString(signalLength)) + HexString.bytesToHex(errorMsgCmd);
        String respHexStr = writeData(sendCmd);
        // An empty or null reply, or status 08 (ERR_FAILED in getErrorMsg), triggers a follow-up
        // "05" command. The original reply is still returned, so setVci sees the failure.
        if (respHexStr == null || respHexStr.startsWith("8308")) {
            writeData("05");
        }

        return respHexStr;
    }

    /**
     * VCI protocol setting
     *
     * @param protocol protocol types
     * @return return result
     */
    private String setVciWithProtocol(int protocol) {

        // Same framing as the pin command, with 0x71. Protocol 17 gives "03027111"; unknown values
        // send 0x00.
        byte[] errorMsgCmd = new byte[]{(byte) 0x71, (byte) 0x00};

        switch (protocol) {
            case 0:
                errorMsgCmd[1] = (byte) 0x00;
                break;
            case 1:
                errorMsgCmd[1] = (byte) 0x01;
                break;
            case 2:
                errorMsgCmd[1] = (byte) 0x02;
                break;
            case 16:
                errorMsgCmd[1] = (byte) 0x10;
                break;
            case 17:
                errorMsgCmd[1] = (byte) 0x11;
                break;
            case 18:
                errorMsgCmd[1] = (byte) 0x12;
                break;
            case 19:
                errorMsgCmd[1] = (byte) 0x13;
                break;
            case 32:
                errorMsgCmd[1] = (byte) 0x20;
                break;
            case 33:
                errorMsgCmd[1] = (byte) 0x21;
                break;
            case 48:
                errorMsgCmd[1] = (byte) 0x30;
                break;
            default:
                break;
        }

        int signalLength = 2;
        sendCmd = "03" + HexString.fixWithZeroInHigh(2, Integer.toHexString(signalLength)) + HexString.bytesToHex(errorMsgCmd);
        return writeData(sendCmd);
    }

    /**
     * set VCI baudrate
     *
     * @param baudrate baudrate
     * @return
     */
    private String setVciWithBaudrate(int baudrate) {

        // Frame: "03", length 04, 0x72, then three baud bytes in little-endian order.
        byte[] errorMsgCmd = new byte[4];
        errorMsgCmd[0] = (byte) 0x72;

        // The baud rate is padded to six hex digits and then reversed. 10400 = 0x2A40 becomes
        // "002A40", then bytes 40 2A 00, giving "030472402A00". 500000 = 0x7A120 gives
        // "03047220A107".
        byte[] baudrateCmd = HexString.hexToByteArray(HexString.fixWithZeroInHigh(6, Integer.toHexString(baudrate)));
        // Convert big-endian to little-endian order
        baudrateCmd = Arrays.reverse(baudrateCmd);
        System.arraycopy(baudrateCmd, 0, errorMsgCmd, 1, baudrateCmd.length);

        int signalLength = 4;
        sendCmd = "03" + HexString.fixWithZeroInHigh(2, Integer.toHexString(signalLength)) + HexString.bytesToHex(errorMsgCmd);
        return writeData(sendCmd);
    }

    /**
     * set protocol parameters
     *
     * @return return result
     */
    private String setProtocol1() {
        byte[] protocolCmd = new byte[]{};
        sendCmd = HexString.bytesToHex(protocolCmd);
        // Converts back to bytes so the parameters get setProtocol's 0x04 and length framing; hexa
        // overwrites sendCmd again before sending.
        return setProtocol(HexString.hexToByteArray(sendCmd));
    }

    /**
     * set protocol parameters
     *
     * @return return result
     */
    private String setProtocol2() {
        sendCmd = "";
        // Same path as setProtocol1, with its parameters given as a hex string.
        return setProtocol(HexString.hexToByteArray(sendCmd));
    }

    /**
     * Source address setting
     *
     * @param canIds request/response CAN IDs
     * @return return result
     */
    private String setSaCanId(Map<String, String> canIds) {
        // Returns the reply for the last pair only. Since setCanIds puts at most one entry, that
        // is the single reply; an empty map returns "".
        String respHexStr = "";

        if (canIds == null) {
            return "";
        }
        for (String reqCanId : canIds.keySet()) {
            if (logger.isTraceEnabled()) {
                logger.trace("blevci-> reqCanId: " + reqCanId);
            }

            byte[] reqBytes = HexString.hexToByteArray(reqCanId);
            byte[] byteSaParas = new byte[]{};
            // Bytes 3 and 2 are copied low byte first, so request ID "000007E0" contributes E0 07.
            byteSaParas[2] = reqBytes[3];
            byteSaParas[3] = reqBytes[2];
            respHexStr = setProtocol(byteSaParas);
        }

        return respHexStr;
    }

    private String setTaCanId(Map<String, String> canIds) {
        // Same as setSaCanId but for the response ID of each pair, stored with low byte first.
        String respHexStr = "";

        if (canIds == null) {
            return "";
        }

        for (String reqCanId : canIds.keySet()) {
            String respCanId = canIds.get(reqCanId);
            if (logger.isTraceEnabled()) {
                logger.trace("blevci-> respCanId: " + respCanId);
            }
            byte[] respBytes = HexString.hexToByteArray(respCanId);
            byte[] byteSaTaParas = new byte[]{};
            byteSaTaParas[2] = respBytes[3];
            byteSaTaParas[3] = respBytes[2];
            respHexStr = setProtocol(byteSaTaParas);
        }

        return respHexStr;
    }

    /**
     * Set 7df as a source/target address
     *
     * @return return result
     */
    private String set7DfCanId() {
        //7DF
        byte[] des1Parms = new byte[]{};
        // Sent through the 0x04 command, so setVciFilter expects the 8400 reply.
        return setProtocol(des1Parms);
    }

    /**
     * set CAN Message ID
     *
     * @param funcAccess function access flag
     * @return Map<String, String> CAN message ID
     */
    private Map<String, String> setCanIds(String ecuName, boolean funcAccess) {

        // The map holds at most one request-to-response pair. If either database value is missing,
        // it stays empty and hexaReqID is cleared.
        Map<String, String> reqCanIds = new HashMap<>();

        // Physical request ID from CP_CanPhysReqId when functional addressing is not chosen; the
        // response ID lookup is the same in both branches.
        if (!funcAccess) {
            // 非功能寻址
            TVci vciPhysical = SqliteP.get().queryTVci(ecuName, "CP_CanPhysReqId");
            TVci vciRespon = SqliteP.get().queryTVci(ecuName, "");
            String reqCanPhyscanId = vciPhysical == null ? null : vciPhysical.getParaValue();
            String respCanPhyscanId = vciRespon == null ? null : vciRespon.getParaValue();

            if (TextUtils.isEmpty(reqCanPhyscanId) || TextUtils.isEmpty(respCanPhyscanId)) {
                hexaReqID = "";
            } else {
                // Database IDs are decimal strings and become zero-padded 8-digit hex. "2016"
                // becomes 0x7E0, then "000007E0". A non-numeric value throws
                // NumberFormatException.
                reqCanPhyscanId = HexString.fixWithZeroInHigh(8, Integer.toHexString(Integer.parseInt(reqCanPhyscanId)));
                respCanPhyscanId = HexString.fixWithZeroInHigh(8, Integer.toHexString(Integer.parseInt(respCanPhyscanId)));
                reqCanIds.put(reqCanPhyscanId, respCanPhyscanId);
                hexaReqID = reqCanPhyscanId;
            }
        } else {
            // 功能寻址
            TVci vciPhysical = SqliteP.get().queryTVci(ecuName, "CP_CanFuncReqId");
            TVci vciRespon = SqliteP.get().queryTVci(ecuName, "");
            String reqCanFuncanId = vciPhysical == null ? null : vciPhysical.getParaValue();
            String respCanFuncanId = vciRespon == null ? null : vciRespon.getParaValue();

            if (TextUtils.isEmpty(reqCanFuncanId) || TextUtils.isEmpty(respCanFuncanId)) {
                hexaReqID = "";
            } else {
                // Same decimal-to-hex conversion for the functional request ID.
                reqCanFuncanId = HexString.fixWithZeroInHigh(8, Integer.toHexString(Integer.parseInt(reqCanFuncanId)));
                respCanFuncanId = HexString.fixWithZeroInHigh(8, Integer.toHexString(Integer.parseInt(respCanFuncanId)));
                reqCanIds.put(reqCanFuncanId, respCanFuncanId);
                hexaReqID = reqCanFuncanId;
            }
        }

        return reqCanIds;
    }

    /**
     * set protocol
     *
     * @param protocolParas protocol parameters
     * @return return result
     */
    private String setProtocol(byte[] protocolParas) {
        // Frame: 0x04, one length byte, then the parameters. {01,02} gives "04020102". The length
        // is cast to a byte, so more than 255 parameters would wrap.
        byte[] errorMsgCmd = new byte[2 + protocolParas.length];
        errorMsgCmd[0] = (byte) 0x04;
        // Length 1 Byte
        errorMsgCmd[1] = (byte) protocolParas.length;
        System.arraycopy(protocolParas, 0, errorMsgCmd, 2, protocolParas.length);
        return writeData(HexString.bytesToHex(errorMsgCmd));
    }

    /**
     * set RAW protocol
     *
     * @param protocolParas protocol parameters
     * @return return result
     */
    private String setRawProtocol(byte[] protocolParas) {
        // Raw frame: 0x0E followed directly by the parameters, with no length byte.
        byte[] errorMsgCmd = new byte[1 + protocolParas.length];
        errorMsgCmd[0] = (byte) 0x0E;
        System.arraycopy(protocolParas, 0, errorMsgCmd, 1, protocolParas.length);
        return writeData(HexString.bytesToHex(errorMsgCmd));
    }

    /**
     * Start Protocol
     *
     * @return
     */
    private String startProtocol() {
        // The accepted reply to this single 0x07 byte is 8700.
        byte[] errorMsgCmd = new byte[]{(byte) 0x07};
        sendCmd = HexString.bytesToHex(errorMsgCmd);
        return writeData(sendCmd);
    }

    /**
     * Stop Protocol
     *
     * @return
     */
    private String stopProtocol() {
        // Its reply is not checked by disConnect or updateVciConfig.
        byte[] errorMsgCmd = new byte[]{};
        return writeData(HexString.bytesToHex(errorMsgCmd));
    }

    @Override
    public byte[] sendData(byte[] sendBytes, int timeout) {
        // Returns null when sending fails or nothing arrives. It can also return an empty array
        // when a raw read parses to zero frames and the timeout passes.
        byte[] udsBytesResp = null;
        // Raw CAN path, chosen in detectProtocol when the ECU name is empty; 9000 is the only
        // reply accepted before reading.
        if (isRawLine) {
            String respHexStr = sendMsgForRawCan(sendBytes);
            if (!TextUtils.isEmpty(respHexStr) && respHexStr.startsWith("9000")) {

                udsBytesResp = readMsgForRawCan();
                long stime = System.currentTimeMillis();
                // Polls every 10 ms until a non-empty reply or the timeout in ms. Each
                // readMsgForRawCan call can itself block in hexa for up to about three seconds, so
                // the total wait can exceed the timeout.
                while ((udsBytesResp == null || udsBytesResp.length == 0)
                        && System.currentTimeMillis() - stime <= (long) timeout) {

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    udsBytesResp = readMsgForRawCan();
                }
            }
        } else {
            // Reads once to flush anything left from earlier traffic, so a stale reply is not
            // taken as the answer to this request.
            String clearBufRet = readMsgForClearBuffers();
            logger.info("debug clearBufRet:" + clearBufRet);

            String sendMsgRet = sendMsg(sendBytes);
            logger.info("debug sendMsgRet:" + sendMsgRet);

            // Runs before the send result is checked, so the extra wait for the matching request
            // happens even if the send failed.
            delayTime(sendBytes);
            // 8900 is the accepted reply to the 0x09 send command.
            if (!TextUtils.isEmpty(sendMsgRet) && sendMsgRet.startsWith("8900")) {

                udsBytesResp = readMsg();
                logger.info("debug udsBytesResp1:" + ((udsBytesResp != null && udsBytesResp.length > 0) ? HexString.bytesToHex(udsBytesResp) : ""));
                long startTime = System.currentTimeMillis();
                // Polls every 100 ms until parseReadMsg yields a non-empty message or the timeout
                // elapses; the time spent inside each readMsg is not counted until it returns.
                while ((udsBytesResp == null || udsBytesResp.length == 0)
                        && System.currentTimeMillis() - startTime <= (long) timeout) {

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    udsBytesResp = readMsg();
                    logger.info("debug udsBytesResp2:" + ((udsBytesResp != null && udsBytesResp.length > 0) ? HexString.bytesToHex(udsBytesResp) : ""));
                }
            }
        }

        return udsBytesResp;
    }

    /**
     * Sleeps 900 ms only when the request exactly matches one byte sequence; null or empty
     * requests return at once. An interrupt here becomes a RuntimeException, unlike the other
     * waits, which only print it.
     */
    private void delayTime(byte[] sendBytes) {
        if (sendBytes == null || sendBytes.length == 0) {
            return;
        }
        byte[] extTableByte = new byte[]{};
        if (java.util.Arrays.equals(sendBytes, extTableByte)) {
            try {
                Thread.sleep(900);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public String getFirmwareVersion() {
        byte[] verCmd = new byte[]{};
        String respHexStr = writeData(HexString.bytesToHex(verCmd));
        // "-1" and replies under 4 hex characters give an empty version.
        if ("-1".equals(respHexStr) || respHexStr.length() < 4) {
            return "";
        }
        if (!respHexStr.startsWith("")) {
            return "";
        }
        // The version is hex characters 4 to 8, which are reply bytes 2 and 3. A reply
        // "AABB0102CC" yields "0102"; the two substrings join into that same range.
        int startIndex = 4;
        int memLength = 4;
        if (respHexStr.length() < startIndex + memLength) {
            return "";
        }
        int endIndex = startIndex + memLength;
        return respHexStr.substring(startIndex, 6) + respHexStr.substring(6, endIndex);
    }

    /**
     * read message to clear buffers
     *
     * @return vci message
     */
    private String readMsgForClearBuffers() {
        // sendData calls this just before each non-raw send and only logs the reply.
        byte[] readMsgCmd = new byte[]{};
        return writeData(HexString.bytesToHex(readMsgCmd));
    }

    /**
     * sending message
     *
     * @param sendBytes message
     * @return vci message
     */
    private String sendMsg(byte[] sendBytes) {
        // isCanLine is set by detectProtocol, so this depends on the last configuration.
        if (isCanLine) {
            return sendMsgForCan(sendBytes);
        } else {
            return sendMsgForK(sendBytes);
        }
    }

    /**
     * sending message(K)
     *
     * @param sendBytes message
     * @return vci message
     */
    private String sendMsgForK(byte[] sendBytes) {
        // Frame: 0x09, length 2+n, type and high byte of n, low byte of n, then the data. For a
        // first 3-byte message this is 09 05 10 03 followed by the data. The length byte wraps
        // once n exceeds 253.
        byte[] sendMsgCmd = new byte[4 + sendBytes.length];
        sendMsgCmd[0] = (byte) 0x09;
        sendMsgCmd[1] = (byte) (2 + sendBytes.length);
        // Start message type until the VCI has accepted the first message
        if (vciStart) {
            // After the adapter accepts one message, the type nibble drops to 0x00. Data over 255
            // bytes carries its high length byte in the low nibble.
            sendMsgCmd[2] = (byte) (0x00 + sendBytes.length / 256);
        } else {
            sendMsgCmd[2] = (byte) (0x10 + sendBytes.length / 256);
        }

        sendMsgCmd[3] = (byte) (sendBytes.length % 256);
        System.arraycopy(sendBytes, 0, sendMsgCmd, 4, sendBytes.length);

        String respHexStr = writeData(HexString.bytesToHex(sendMsgCmd));

        // vciStart stays true until disConnect or updateVciConfig clears it.
        if (!TextUtils.isEmpty(respHexStr) && respHexStr.startsWith("8900")) {
            vciStart = true;
        }

        return respHexStr;
    }

    /**
     * sending message(CAN)
     *
     * @param sendBytes message
     * @return vci message
     */
    private String sendMsgForCan(byte[] sendBytes) {
        // Frame: 0x09, length, type and high byte, low byte, an addressing byte, two ID bytes at
        // offsets 5 and 6, then the data from offset 7.
        byte[] sendMsgCmd = new byte[7 + sendBytes.length];

        sendMsgCmd[0] = (byte) 0x09;
        sendMsgCmd[1] = (byte) (2 + sendBytes.length);

        // Start message type until the VCI has accepted the first message
        if (vciStart) {
            // Same start-type rule as sendMsgForK, sharing the same vciStart flag.
            sendMsgCmd[2] = (byte) (0x00 + sendBytes.length / 256);
        } else {
            sendMsgCmd[2] = (byte) (0x10 + sendBytes.length / 256);
        }

        sendMsgCmd[3] = (byte) (sendBytes.length % 256);

        // functional address
        if (isFuncAddress) {
            // Functional addressing comes from setFuncAddr.
            sendMsgCmd[4] = (byte) 0x01;
        } else {
            sendMsgCmd[4] = (byte) 0x00;
        }

        int msgLength = sendBytes.length;
        byte[] canID = new byte[]{};
        System.arraycopy(canID, 0, sendMsgCmd, 5, 2);
        System.arraycopy(sendBytes, 0, sendMsgCmd, 7, sendBytes.length);

        // On an 8900 reply this send counts as the adapter's first accepted message.
        String respHexStr = writeData(HexString.bytesToHex(sendMsgCmd));

        if (!TextUtils.isEmpty(respHexStr) && respHexStr.startsWith("8900")) {
            vciStart = true;
        }

        return respHexStr;
    }

    /**
     * sending message(RAW CAN)
     *
     * @param sendBytes message
     * @return vci message
     */
    private String sendMsgForRawCan(byte[] sendBytes) {
        // sendData treats any reply that does not start with 9000 as a failed send.
        String respHexStr = "";
        byte[] sendMsgCmd = new byte[]{};

        respHexStr = writeData(HexString.bytesToHex(sendMsgCmd));

        if (!TextUtils.isEmpty(respHexStr)) {
            respHexStr.startsWith("9000");
        }

        return respHexStr;
    }

    /**
     * read message
     *
     * @return CAN message
     */
    private byte[] readMsgForRawCan() {
        // Returns null for an empty reply; otherwise the whole reply goes to parseReadRawMsg.
        byte[] udsByteResp = null;
        byte[] readMsgCmd = new byte[]{};

        // Like every command, this goes through writeData and may be retried on an 8113 reply.
        String respHexStr = writeData(HexString.bytesToHex(readMsgCmd));

        if (!TextUtils.isEmpty(respHexStr) && respHexStr.startsWith("")) {
            byte[] respBytes = HexString.hexToByteArray(respHexStr);
            udsByteResp = parseReadRawMsg(respBytes);
        }

        return udsByteResp;
    }

    /**
     * read message
     *
     * @return vci message
     */
    private byte[] readMsg() {
        // Returns null when the reply is empty or parseReadMsg finds no complete segment.
        byte[] udsBytesResp = null;
        byte[] readMsgCmd = new byte[]{};

        String msgReadRespHex = writeData(HexString.bytesToHex(readMsgCmd));
        logger.info("debug msgReadRespHex:" + msgReadRespHex);
        if (!TextUtils.isEmpty(msgReadRespHex) && msgReadRespHex.startsWith("")) {
            byte[] respBytes = HexString.hexToByteArray(msgReadRespHex);
            udsBytesResp = parseReadMsg(respBytes);
        }

        return udsBytesResp;
    }

    /**
     * Set periodic messages
     *
     * @param interval    message sending cycle
     * @param param       Set the parameters
     * @param recoverFlag flag byte of the command
     * @return vci message
     */
    private String setPeriodic(int interval, byte[] param, int recoverFlag) {
        // Frame: 0x0C, 0x05, the recover flag, a 2-byte interval, a parameter count, then the
        // parameters. A 4500 ms interval (0x1194) with flag 1 and no parameters gives
        // "0C0501119400".
        byte[] errorMsgCmd = new byte[6 + param.length];
        errorMsgCmd[0] = (byte) 0x0C;
        errorMsgCmd[1] = (byte) 0x05;
        errorMsgCmd[2] = (byte) recoverFlag;

        // The interval is padded to four hex digits and copied high byte first.
        byte[] intervalBytes = HexString.hexToByteArray(HexString.fixWithZeroInHigh(4, Integer.toHexString(interval)));
        // Interval in big-endian order
        System.arraycopy(intervalBytes, 0, errorMsgCmd, 3, 2);
        errorMsgCmd[5] = (byte) param.length;
        System.arraycopy(param, 0, errorMsgCmd, 6, param.length);

        return writeData(HexString.bytesToHex(errorMsgCmd));
    }

    /**
     * Stop Periodic Messages
     *
     * @return vci message
     */
    private String stopPeriodicMsg() {
        // disConnect sends this first, so the heartbeat stops before the protocol is stopped and
        // disconnected.
        byte[] stopPeriodicCmd = new byte[]{};
        return writeData(HexString.bytesToHex(stopPeriodicCmd));
    }

    /**
     * establish protocol connections
     *
     * @return vci message
     */
    private String connectProtocol() {
        // max 3 times
        String respHexStr = "";
        // At most three attempts. 8100 means connected. Status 02 (ERR_VCI_CONNECTED) triggers a
        // protocol disconnect and, if that answers 8200, another attempt.
        for (int count = 0; count < COM_TRY_TIMES; count++) {
            respHexStr = writeData("");
            if (respHexStr.startsWith("8100")) {
                break;
            } else {
                // Replies under 4 hex characters, such as the "" hexa returns when the link is
                // down, are logged and retried. Any other error status returns at once.
                if (respHexStr.length() >= 4) {
                    String errorMsg = respHexStr.substring(2, 4);
                    if (logger.isTraceEnabled()) {
                        logger.trace("blevci-> error code msg: " + getErrorMsg(errorMsg));
                    }
                    // The status is parsed as hex; a status such as 02 whose disconnect does not
                    // answer 8200 falls through and returns.
                    if (Integer.parseInt(errorMsg, 16) == 2) {
                        String result = disConnectProtocol();
                        if (result.startsWith("8200")) {
                            // disconnect protocol in succeed, retry connect again.
                            continue;
                        }
                    }
                    return respHexStr;
                } else {
                    if (logger.isTraceEnabled()) {
                        logger.trace("blevci-> connectProtocolHexResp: " + respHexStr);
                    }
                }
            }
        }

        // After three failed attempts, the last reply is returned; detectProtocol ignores it.
        return respHexStr;
    }

    /**
     * disconnect the protocol
     *
     * @return vci message
     */
    private String disConnectProtocol() {
        // Answered with 8200 on success, which connectProtocol checks before it tries again.
        byte[] connectCmd = new byte[]{};
        return writeData(HexString.bytesToHex(connectCmd));
    }

    /**
     * start vci's APP_MODE
     *
     * @return vci message
     */
    private String openAppMode() {
        // Sent once per connectSuccess from a background thread.
        return writeData("");
    }

    /**
     * write data to vci
     *
     * @param cmd command
     * @return vci message
     */
    private String writeData(String cmd) {
        logger.info("debug writeData:" + cmd);
        String respHexStr = "";
        // Calls hexa up to three times. It stops at an empty reply or any reply other than 8113,
        // and otherwise waits 80 ms and tries again. After three 8113 replies, the last one is
        // returned.
        for (int count = 1; count <= COM_TRY_TIMES; count++) {
            if (logger.isTraceEnabled()) {
                logger.trace("blevci-> hexa count:" + count + " sendCmd:" + cmd);
            }
            respHexStr = hexa(cmd);
            logger.info("debug respHex1:" + respHexStr);
            if (TextUtils.isEmpty(respHexStr) || !respHexStr.startsWith("8113")) {
                break;
            } else {
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        logger.info("debug respHex2:" + respHexStr);

        return respHexStr;
    }

    /**
     * Send a command to the VCI and wait for its response
     *
     * @param sendCmd command
     * @return response hex string
     */
    private String hexa(String sendCmd) {
        logger.info("debug sendCmd:" + sendCmd);
        // Commands are sent only while connected (status 2); otherwise "" is returned at once and
        // the caller treats it as a failed step.
        if (connectStatus != 2) {
            logger.info("debug ConnectState not Connect:" + sendCmd);
            if (logger.isTraceEnabled()) {
                logger.info("blevci-> ble is connectting or unconnected.");
            }
            return "";
        }

        try {
            // Stored uppercase so recData can work out the reply prefix it must match.
            this.sendCmd = sendCmd.toUpperCase();

            // Clear the previous response before sending
            receiveHex = "";

            iVciCommWrapper.writeData(sendCmd, this);

            long startTime = System.currentTimeMillis();
            // Waits up to 2000 ms, checking every 25 ms, for the wrapper to confirm the write. The
            // loop proceeds to wait for a reply even if confirmation never comes.
            while (!iVciCommWrapper.isWriteSuccess() && (System.currentTimeMillis() - startTime) <= 2000) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                logger.info("debug wait write success: sendCmd" + sendCmd);
            }

            // Wait up to 1000 ms for the response
            startTime = System.currentTimeMillis();
            // Waits up to 1000 ms, checking every 25 ms, for recData to set receiveHex; on timeout
            // the result is "".
            while (receiveHex == null || "".equals(receiveHex) || receiveHex.length() == 0) {
                if ((System.currentTimeMillis() - startTime) > 1000) {
                    break;
                }
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            logger.info("debug receiveHex1:" + receiveHex);
            // Adds 80 ms to writeData's own 80 ms pause before the retry.
            if (!TextUtils.isEmpty(receiveHex) && receiveHex.startsWith("8113")) {
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, and whatever receiveHex holds at that point is returned.
            logger.error("blevci-> hexa with Exception: " + e.getMessage());
            logger.info("debug hexa exception:" + ExceptionTools.getStackTrace(e));
        }
        logger.info("debug receiveHex2:" + receiveHex);
        return receiveHex;
    }

    /**
     * receive the data return status
     *
     * @param response send the return status
     */
    @Override
    public void recData(byte[] response) {
        // Called by the link for each incoming packet; empty packets are ignored.
        if (response == null || response.length == 0) {
            return;
        }
        logger.info("debug recData sendCmd:" + sendCmd);
        logger.info("debug recData:" + HexString.bytesToHex(response));

        // The sendCmd is empty, or the sendCmd length is less than 1 byte (2 bits), it can cause a crash
        if (TextUtils.isEmpty(sendCmd) || sendCmd.length() < 2) {
            // Without at least one command byte, the expected prefix cannot be computed.
            logger.error("blevci-> sendCmd is less 1 byte, sendCmd:" + sendCmd);
            return;
        }

        // The expected prefix is the command's first byte plus 0x80: "03…" expects "83", "04…"
        // expects "84" and "07…" expects "87".
        String respStartWith = HexString.fixWithZeroInHigh(2, Integer.toHexString(Integer.parseInt(sendCmd.substring(0, 2), 16) + Integer.parseInt("80", 16))).toUpperCase();
        String respHexStr = HexString.bytesToHex(response);
        if (logger.isTraceEnabled()) {
            logger.trace("blevci-> expect resp start with: " + respStartWith + " | real resp: " + respHexStr);
        }

        // Replies not matching the current command are dropped, so a late answer to an earlier
        // command cannot complete this one. 8113 is accepted for any command so writeData can
        // retry.
        if (respHexStr.startsWith(respStartWith) || respHexStr.startsWith("8113")) {
            receiveHex = respHexStr;
        }
    }

    @Override
    public void fail(int errorCode) {
        // Failures are only logged; the waiting hexa call runs until its timeout and returns "".
        logger.info("debug errorCode:" + errorCode);
    }

    /**
     * Parse the read message
     *
     * @param respBytes the response message
     * @return CAN message
     */
    private byte[] parseReadMsg(byte[] respBytes) {
        byte[] udsBytesResp = null;
        if (logger.isTraceEnabled()) {
            logger.trace("blevci-> rec vci msg: " + (respBytes == null ? "null" : HexString.bytesToHex(respBytes)));
        }

        logger.info("debug parseReadMsg:" + ((respBytes != null && respBytes.length != 0) ? HexString.bytesToHex(respBytes) : ""));

        // Layout: two header bytes, a segment count at byte 2, then segments. Each segment has
        // four leading bytes, a two-byte length at offsets 4 and 5, and the payload from offset 6.
        // Replies under 4 bytes give null.
        if (respBytes != null && respBytes.length >= 4) {
            // Segment count at byte 2, segments follow from byte 3
            byte[] segMsgCntBytes = new byte[1];
            System.arraycopy(respBytes, 2, segMsgCntBytes, 0, segMsgCntBytes.length);
            int segMsgCnt = SwapCode.bytesToInt(segMsgCntBytes);

            byte[] segMsgBytes = new byte[respBytes.length - 3];
            System.arraycopy(respBytes, 3, segMsgBytes, 0, segMsgBytes.length);
            // Each segment overwrites the previous result, so only the last segment's payload is
            // returned. A count of 0 skips the loop and returns null.
            for (int i = 0; i < segMsgCnt; i++) {
                // A segment too short for its 6-byte header discards everything parsed so far and
                // returns null.
                if (segMsgBytes.length < 6) {
                    udsBytesResp = null;
                    break;
                }

                byte[] udsBytesRespLen = new byte[2];
                System.arraycopy(segMsgBytes, 4, udsBytesRespLen, 0, udsBytesRespLen.length);
                int length = SwapCode.bytesToInt(udsBytesRespLen);
                // A length running past the remaining bytes also makes the whole result null.
                if (length < 0 || length > segMsgBytes.length - 6) {
                    logger.error("blevci-> invalid uds msg length: " + length);
                    udsBytesResp = null;
                    break;
                }
                udsBytesResp = new byte[length];
                System.arraycopy(segMsgBytes, 6, udsBytesResp, 0, udsBytesResp.length);
                // Moves past this segment's header and payload to the next segment.
                segMsgBytes = java.util.Arrays.copyOfRange(segMsgBytes, 6 + length, segMsgBytes.length);
            }

            if (logger.isTraceEnabled()) {
                logger.trace("blevci-> rec uds msg: " + ((udsBytesResp != null) ? HexString.bytesToHex(udsBytesResp) : "null"));
            }
            logger.info("debug segMsgBytes:" + ((udsBytesResp != null && udsBytesResp.length != 0) ? HexString.bytesToHex(udsBytesResp) : ""));
        }

        return udsBytesResp;
    }

    /**
     * Parse the read message
     *
     * @param respBytes the response message
     * @return Raw CAN message
     */
    private byte[] parseReadRawMsg(byte[] respBytes) {
        byte[] udsBytesResp = null;
        if (logger.isTraceEnabled()) {
            logger.trace("blevci-> rec vci msg: " + (respBytes == null ? "null" : HexString.bytesToHex(respBytes)));
        }

        // Each raw frame is 12 bytes, a 4-byte CAN ID followed by 8 data bytes, and is returned in
        // the same layout with the ID reversed.
        if (respBytes != null && respBytes.length >= 4) {
            // Segment count at byte 2, 12-byte frames follow from byte 3
            byte[] segMsgCntBytes = new byte[1];
            System.arraycopy(respBytes, 2, segMsgCntBytes, 0, segMsgCntBytes.length);
            int segMsgCnt = SwapCode.bytesToInt(segMsgCntBytes);

            byte[] segMsgBytes = new byte[respBytes.length - 3];
            System.arraycopy(respBytes, 3, segMsgBytes, 0, segMsgBytes.length);

            // More frames claimed than the bytes hold returns null. A count of 0 gives an empty
            // array, which sendData keeps polling past.
            if (segMsgCnt < 0 || segMsgCnt > segMsgBytes.length / 12) {
                logger.error("blevci-> invalid raw msg segment count: " + segMsgCnt);
                return null;
            }

            udsBytesResp = new byte[segMsgCnt * 12];
            for (int i = 0; i < segMsgCnt; i++) {
                byte[] canIdBytes = new byte[4];
                System.arraycopy(segMsgBytes, 12 * i, canIdBytes, 0, canIdBytes.length);
                // CAN ID byte order is reversed
                byte[] canIdBytesR = {canIdBytes[3], canIdBytes[2], canIdBytes[1], canIdBytes[0]};
                byte[] udsBytesRespLen = new byte[8];
                System.arraycopy(segMsgBytes, 12 * i + 4, udsBytesRespLen, 0, udsBytesRespLen.length);
                System.arraycopy(canIdBytesR, 0, udsBytesResp, 12 * i, canIdBytesR.length);
                System.arraycopy(udsBytesRespLen, 0, udsBytesResp, 12 * i + 4, udsBytesRespLen.length);
            }

            if (logger.isTraceEnabled()) {
                logger.trace("blevci-> rec uds msg: " + HexString.bytesToHex(udsBytesResp));
            }
        }

        return udsBytesResp;
    }

    @Override
    public void addConnectListener(ConnectListener connectListener) {
        // Only one listener is kept; a new call replaces the previous one.
        this.connectListener = connectListener;
    }

    @Override
    public void removeConnectListener(ConnectListener connectListener) {
        // A null argument clears whatever listener is set; otherwise only the same listener object
        // is removed.
        if (connectListener == null || this.connectListener == connectListener) {
            this.connectListener = null;
        }
    }

    /**
     * Parses the two-digit hex status into a readable label; "02" gives
     * "VCIStatus.ERR_VCI_CONNECTED". Codes above 20 return the input unchanged, so "1F" stays
     * "1F". A non-hex input throws NumberFormatException.
     */
    private String getErrorMsg(String errorMsg) {
        switch (Integer.parseInt(errorMsg, 16)) {
            case 0:
                errorMsg = "VCIStatus.NOERROR";
                break;
            case 1:
                errorMsg = "VCIStatus.ERR_VCI_NOT_CONNECTED";
                break;
            case 2:
                errorMsg = "VCIStatus.ERR_VCI_CONNECTED";
                break;
            case 3:
                errorMsg = "VCIStatus.ERR_NOT_SUPPORTED";
                break;
            case 4:
                errorMsg = "VCIStatus.ERR_INVALID_PROTOCOL_ID";
                break;
            case 5:
                errorMsg = "VCIStatus.ERR_NULL_PARAMETER";
                break;
            case 6:
                errorMsg = "VCIStatus.ERR_INVALID_BAUDRATE";
                break;
            case 7:
                errorMsg = "VCIStatus.ERR_INVALID_MEDIUM";
                break;
            case 8:
                errorMsg = "VCIStatus.ERR_FAILED";
                break;
            case 9:
                errorMsg = "VCIStatus.ERR_NO_VCI_CONFIG";
                break;
            case 10:
                errorMsg = "VCIStatus.ERR_NO_PROTOCOL_CONFIG";
                break;
            case 11:
                errorMsg = "VCIStatus.ERR_PROTOCOL_NOT_STARTED";
                break;
            case 12:
                errorMsg = "VCIStatus.ERR_PROTOCOL_STARTED";
                break;
            case 13:
                errorMsg = "VCIStatus.ERR_TIMEOUT";
                break;
            case 14:
                errorMsg = "VCIStatus.ERR_BUFFER_EMPTY";
                break;
            case 15:
                errorMsg = "VCIStatus.ERR_BUFFER_OVERFLOW";
                break;
            case 16:
                errorMsg = "VCIStatus.ERR_MSG_TYPE";
                break;
            case 17:
                errorMsg = "VCIStatus.ERR_EXCEEDED_LIMIT";
                break;
            case 18:
                errorMsg = "VCIStatus.ERR_INVALID_TIME_INTERVAL";
                break;
            case 19:
                errorMsg = "VCIStatus.ERR_INVALID_MSG";
                break;
            case 20:
                errorMsg = "VCIStatus.ERR_INVALID_FILTER_TYPE";
                break;
            default:
                break;
        }
        return errorMsg;
    }

}
