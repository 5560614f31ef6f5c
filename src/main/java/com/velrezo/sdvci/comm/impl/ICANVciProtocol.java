/*
 * Turns diagnostic requests into framed hex commands for a vehicle interface (VCI) reached through
 * ICANVciCommWrapper, and parses the interface's hex replies back into response payloads.
 * connect() tracks the link in connectStatus and forwards link events to one registered
 * ConnectListener. updateVciConfig() reads per-ECU parameters from the SqliteP TVci table, chooses
 * CAN or one of several K-line framings, sets the CAN ids and baud rate, and reports the result to
 * an UpdateVciConfigListener. sendData() then frames a request for the chosen line type, polls for
 * the reply and keeps waiting through pending replies. Every command passes through writeData and
 * hexa, which block on a semaphore that recData releases. The shared sendCmd, receiveHex and
 * recSemaphore fields therefore carry one outstanding command at a time, and the expected call
 * order is init, connect, configuration, then sendData.
 */
package com.velrezo.sdvci.comm.impl;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.velrezo.baselib.utils.CRC16;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.comm.ConnectListener;
import com.velrezo.sdvci.comm.IVciCommWrapper;
import com.velrezo.sdvci.comm.IVciProtocol;
import com.velrezo.sdvci.comm.UpdateVciConfigListener;
import com.velrezo.sdvci.comm.VciCommListener;
import com.velrezo.sdvci.constant.ProtocolID;
import com.velrezo.sdvci.utils.Arrays;
import com.velrezo.sdvci.utils.ByteAppender;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.baselib.utils.SwapCode;
import com.bralalor.db.SqliteP;
import com.bralalor.db.po.TVci;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Implements IVciProtocol for the layers above and VciCommListener for the wrapper below. The
 * wrapper calls recData with each reply, and recData wakes the thread blocked in hexa.
 */
public class ICANVciProtocol implements IVciProtocol, VciCommListener {

    private static Logger logger = LogManager.getLogger(ICANVciProtocol.class);
    /**
     * Set only by init(). connect() and disConnect() use it directly, so init() has to run before
     * either of them.
     */
    private IVciCommWrapper iVciCommWrapper;

    /**
     * Link state: 0 before any connect, 1 while connecting, 2 connected, -1 after a failed
     * connect, -2 after a disconnect. hexa sends nothing unless the value is 2, so every command
     * returns an empty reply in the other states.
     */
    private int connectStatus ;

    /**
     * Holds a single listener; addConnectListener replaces the previous one, and every forwarded
     * event is skipped while it is null.
     */
    private ConnectListener connectListener;

    /**
     * Receives the outcome of the listener form of updateVciConfig. It may be null, in which case
     * the outcome is simply not reported.
     */
    private UpdateVciConfigListener updateVciConfigListener;

    /**
     * sendCmd holds the last command in upper case, receiveHex holds the reply stored by recData,
     * and recSemaphore is created anew by each hexa call and released by recData.
     */
    private String sendCmd;
    private String receiveHex;
    private Semaphore recSemaphore;

    /**
     * Number of attempts made by the retry loops in writeData and readMsgForK, with a 50 ms sleep
     * between attempts.
     */
    private static final int COM_TRY_TIMES = 5;


    //Funcitonal addressing
    private boolean isFuncAddress;


    /**
     * Created on the first getInstance() call and returned on every later call.
     */
    private static IVciProtocol iVciProtocol ;

    /**
     * In raw CAN mode, sendData sends its request only while this is true and clears it
     * afterwards, so later calls only read. detectProtocol sets it back to true when it enters raw
     * mode.
     */
    boolean isFirst = true;

    /**
     * Lazily builds the single instance. The private constructor keeps other code from creating a
     * second one.
     */
    public static IVciProtocol getInstance(){
        if(iVciProtocol == null){
            iVciProtocol = new ICANVciProtocol();
        }
        return iVciProtocol;
    }
    @Override
    public void init(Application application){
        iVciCommWrapper = ICANVciCommWrapper.getInstance();
        iVciCommWrapper.init(application);
    }

    private ICANVciProtocol(){

    }

    /**
     * If the link is already up, reports onConnected at once without touching the wrapper.
     * Otherwise it marks the state as connecting and gives the wrapper an adapter. The adapter
     * updates connectStatus before forwarding each event, so a listener that sends commands from
     * its callback already sees the new state.
     */
    public void connect() {
        if(connectStatus == 2){
            logger.info("VelrezoBT:The BT is Connected.");
            if(connectListener != null){
                connectListener.onConnected();
            }
            return;
        }
        connectStatus = 1;
        iVciCommWrapper.connect(new ConnectListener() {
            @Override
            public void onScanStarted(boolean success) {
                if(connectListener != null){
                    connectListener.onScanStarted(success);
                }
            }

            @Override
            public void onScanTimeOut() {
                if(connectListener != null){
                    connectListener.onScanTimeOut();
                }
            }

            @Override
            public void onStartConnect() {
                if(connectListener != null){
                    connectListener.onStartConnect();
                }
            }

            @Override
            public void connectSuccess() {
                // Sets the state to 2 before openAppMode starts, because openAppMode's writes go
                // through hexa, which only sends in state 2. openAppMode runs on its own thread
                // because each write blocks for up to a second.
                connectStatus = 2;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        openAppMode();
                    }
                }).start();
                // The success callback reaches the outer listener 1000 ms later. new Handler()
                // binds to the calling thread's Looper, so this callback has to arrive on a thread
                // that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(connectListener != null){
                            connectListener.connectSuccess();
                        }
                    }
                },1000);
            }

            @Override
            public void onConnected() {
                // Unlike connectSuccess, this marks the link as connected without starting
                // openAppMode.
                connectStatus = 2;
                if(connectListener != null){
                    connectListener.onConnected();
                }
            }

            @Override
            public void connectFail(int errorCode) {
                connectStatus = -1;
                if(connectListener != null){
                    connectListener.connectFail(errorCode);
                }
            }

            @Override
            public void onDisConnected(int errorCode) {
                // After this, hexa returns empty replies at once until a new connect succeeds.
                connectStatus = -2;
                if(connectListener != null){
                    connectListener.onDisConnected(errorCode);
                }
            }
        });
    }

    /**
     * The three VCI commands are written before the wrapper link is closed, because writeData only
     * sends while connectStatus is 2.
     */
    public void disConnect() {
        stopPeriodicMsg();
        stopProtocol();
        disConnectProtocol();
        iVciCommWrapper.disConnect();
    }

    @Override
    public String getFirmwareVersion(){

        return "";

    }


    /**
     * Stores the ECU identifiers and the listener, tears down the current protocol, then runs
     * detectProtocol. The listener is called synchronously on the calling thread, after many
     * blocking writes, each of which can wait up to a second per attempt.
     */
    public void updateVciConfig(String internalModel, String familyName, String ecuName, UpdateVciConfigListener updateVciConfigListener) {
        this.internalModel =internalModel;
        this.familyName = familyName;
        this.ecuName = ecuName;
        this.updateVciConfigListener = updateVciConfigListener;
        stopProtocol();
        disConnectProtocol();
        detectProtocol(internalModel,familyName, ecuName);
    }

    @Override
    public boolean updateVciConfig(String internalModel,String familyName, String ecuName){
        return false;
    }

    @Override
    public void setFuncAddr(boolean funcAddrFlag) {
        this.isFuncAddress = funcAddrFlag;
    }


    /**
     * Set by detectProtocol to either ProtocolID.ISO15765_PS or ProtocolID.ISO14230_PS.
     */
    private int mProtocol;              //协议id
    /**
     * Read from CP_RequestAddrMode, where 2 selects functional request ids. It is never reset, so
     * an ECU with no such parameter inherits the value left by the previous configuration.
     */
    private int addrMode  ;             //寻址方式
    private String internalModel;
    private String familyName;
    private String ecuName;
    /**
     * Counts the pending replies sendData has waited through in one call. Waiting stops once the
     * count exceeds WAIT_78_COUNT, which allows up to 11 extra waits of up to 3 s each.
     */
    private int wait78Count;
    private static final int WAIT_78_COUNT = 10;
    /**
     * The line-type flags pick the framing. sendMsg tests CAN, EPS, ABS, then plain K; readMsg
     * tests CAN, EPS, long reply, then K, so ABS replies are parsed by the plain K reader.
     */
    private boolean isCanLine ;
    private boolean isEpsK;
    private boolean isContiAbsK;
    private boolean isRawLine ;
    private boolean isKLongRespMsg;
    /**
     * hexaReqID and hexaRespID are set by setCanIds to eight upper-case hex digits, or to "" when
     * an id is missing. The K-line code uses only the last two digits of each as one-byte
     * addresses.
     */
    private String hexaReqID   ;
    private String hexaRespID;

    /**
     * Opens the protocol, clears the line-type flags, chooses CAN or K-line from the database,
     * builds the CAN id map, and calls the matching filter setup. The setup's boolean becomes the
     * listener callback, with -1 reported on failure.
     */
    private boolean detectProtocol(String internalModel,String familyName,String ecuName) {
        connectProtocol();

        this.internalModel =internalModel;
        this.familyName = familyName;
        this.ecuName = ecuName;

        isRawLine = false;
        isCanLine = false;
        isEpsK = false;
        isContiAbsK = false;
        TVci tVci;

        //协议选择
        tVci = SqliteP.get().queryTVci(ecuName, "");
        // An absent record or an empty value selects CAN (ISO15765); any other value selects
        // K-line (ISO14230).
        if(tVci == null || TextUtils.isEmpty(tVci.getParaValue())){
            mProtocol = ProtocolID.ISO15765_PS;
            isCanLine = true;
        }else{
            mProtocol = ProtocolID.ISO14230_PS;
            isCanLine = false;
        }
        if(mProtocol == ProtocolID.ISO15765_PS){
            //can
            tVci = SqliteP.get().queryTVci(ecuName, "CP_Baudrate");
            // Defaults to 500000 when CP_Baudrate is missing. A non-numeric stored value makes
            // Integer.parseInt throw, and the exception leaves updateVciConfig without any
            // listener call.
            int bautRate = 500000;
            if(tVci != null && !TextUtils.isEmpty(tVci.getParaValue())){
                bautRate = Integer.parseInt(tVci.getParaValue());
            }
            //寻址方式设置
            tVci = SqliteP.get().queryTVci(ecuName, "CP_RequestAddrMode");
            if(tVci != null && !TextUtils.isEmpty(tVci.getParaValue())){
                addrMode = Integer.parseInt((tVci.getParaValue()));
            }

            Map<String, String> canIds;
            // Functional ids are used when the ECU's configuration asks for mode 2 or when the
            // caller has set setFuncAddr(true).
            if(addrMode == 2 || isFuncAddress){
                canIds =  setCanIds(ecuName,true);
            }else{
                canIds =  setCanIds(ecuName,false);
            }

            // An empty ecuName selects raw CAN. A null ecuName throws here, because equals is
            // called on it.
            if(ecuName.equals("")){
                isRawLine = true;
                isFirst = true;
                boolean isSuccess = setVciFilterForRawCan(ecuName,canIds, bautRate);
                if(isSuccess){
                    if(updateVciConfigListener != null){
                        updateVciConfigListener.updateVciConfigSuccess();
                    }
                }else{
                    if(updateVciConfigListener != null){
                        updateVciConfigListener.updateVciConfigFail(-1);
                    }
                }
            }else{
                isRawLine = false;
                boolean isSuccess = setVciFilter(ecuName,canIds, bautRate);
                if(isSuccess){
                    if(updateVciConfigListener != null){
                        updateVciConfigListener.updateVciConfigSuccess();
                    }
                }else{
                    if(updateVciConfigListener != null){
                        updateVciConfigListener.updateVciConfigFail(-1);
                    }
                }
            }


        }else{
            //可多地址（K线）
            tVci = SqliteP.get().queryTVci(ecuName, "CP_Baudrate");
            // K-line baud rate defaults to 10400 when CP_Baudrate is missing.
            int bautRate = 10400;
            if(tVci != null  && !TextUtils.isEmpty(tVci.getParaValue())){
                bautRate = Integer.parseInt(tVci.getParaValue());
            }
            //寻址方式设置
            tVci = SqliteP.get().queryTVci(ecuName, "CP_RequestAddrMode");
            if(tVci != null && !TextUtils.isEmpty(tVci.getParaValue())){
                addrMode = Integer.parseInt((tVci.getParaValue()));
            }
            Map<String, String> canIds;
            // On K-line, only addrMode decides between functional and physical ids; isFuncAddress
            // plays no part.
            if(addrMode == 2){
                canIds =  setCanIds(ecuName,true);
            }else{
                canIds =  setCanIds(ecuName,false);
            }

            // The K-line variant is chosen by substring tests on ecuName, taken in order. Each
            // variant sets its own flag, which sendMsg and readMsg rely on for every later
            // request.
            if(ecuName.contains("")){
                isEpsK = true;
                boolean isSuccess = setVciFilterForKEPS9141(ecuName,canIds, bautRate);
                if(isSuccess){
                    if(updateVciConfigListener != null){
                        updateVciConfigListener.updateVciConfigSuccess();
                    }
                }else{
                    if(updateVciConfigListener != null){
                        updateVciConfigListener.updateVciConfigFail(-1);
                    }
                }
            }else if(ecuName.contains("ABS_K")){
                isContiAbsK = true;
                boolean isSuccess = setVciFilterForKABSCONTI(ecuName,canIds, bautRate);
                if(isSuccess){
                    if(updateVciConfigListener != null){
                        updateVciConfigListener.updateVciConfigSuccess();
                    }
                }else{
                    if(updateVciConfigListener != null){
                        updateVciConfigListener.updateVciConfigFail(-1);
                    }
                }
            }else{
                boolean isSuccess = setVciFilterForK(ecuName,canIds, bautRate);
                if(isSuccess){
                    if(updateVciConfigListener != null){
                        updateVciConfigListener.updateVciConfigSuccess();
                    }
                }else{
                    if(updateVciConfigListener != null){
                        updateVciConfigListener.updateVciConfigFail(-1);
                    }
                }
            }
        }


        // Always returns true; success or failure reaches the caller only through
        // updateVciConfigListener.
        return true;
    }


    /**
     * Applies interface and baud configuration, then writes the filter commands. Each command is
     * the CRC16-MODBUS of the payload bytes, passed through SwapCode.revertIntLow2Byte and
     * prepended to the payload hex. It returns false only when setConfig fails, never because of a
     * write reply.
     */
    private boolean setVciFilter(String ecuName, Map<String, String> canIds, int baudrate) {
        if(!setConfig(ecuName,baudrate)){
            return false;
        }
        //设置过滤表
        String taCanId = setSaCanId(canIds);
        if("".equals(ecuName)){
            taCanId = "";
        }
        String cmd = "" + setTaCanId(canIds) + "" + taCanId;
        // The first filter command carries the response id followed by the request id.
        writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(cmd))) + cmd);

        writeData(""); //update Filter

        cmd = "" + taCanId + "";
        writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(cmd))) + cmd);

        return true;
    }


    private boolean setVciFilterForRawCan(String ecuName, Map<String, String> canIds, int baudrate) {
        if(!setRawCanConfig(ecuName,baudrate)){
            return false;
        }

        return true;
    }


    //设置接口和波特率
    // baudrate波特率
    private boolean setConfig(String ecuName, int baudrate) {
        TVci tVci   = SqliteP.get().queryTVci(ecuName, "");
        TVci tVci2  = SqliteP.get().queryTVci(ecuName, "");
        String highPin = tVci == null ? null : tVci.getParaValue();
        String lowPin  = tVci2 == null ? null : tVci2.getParaValue();
        //设置物理接口
        if ("6".equals(highPin) && "14".equals(lowPin)) {//设置VCI波特率、寻址、流控
            if(!setVci(0, baudrate, 1)){
                return false;
            }
        }
        writeData("");

        return true;
    }

    /**
     * Writes four fixed commands and always returns true; the baud rate argument is not sent.
     */
    private boolean setRawCanConfig(String ecuName, int baudrate){
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        return true;
    }

    //设置VCI波特率和寻址方式
    private boolean setVci(int iId, int baudRate, int mode) {
        writeData("");
        //设置VCI波特率
        setVciWithBaudrate(baudRate);
        return true;
    }

    //设置接口和波特率
    // pin物理层接口
    // baudrate波特率
    private boolean setVciForK(int pin, int baudrate, int protocol) {
        String temStr;
        //设置Vci接口波特率
        temStr = SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray("")))
                + "";
        writeData(temStr );
        //设置VCI波特率
        setVciWithBaudrateForK(baudrate);
        //设置VCI物理接口
        setVciWithPin(pin);//输出信号设置
        return true;
    }

    /**
     * Runs setConfigForK, walks the id map, writes the fixed commands, and finally writes an
     * address frame built from the last two hex digits of each id. With hexaReqID "000007E0" the
     * request address is "E0". The frame is "81" plus the request and response addresses, preceded
     * by its byte count, with an outer byte-count field and the CRC on the front.
     */
    private boolean setVciFilterForK(String ecuName, Map<String, String> canIds, int baudrate) {
        if(!setConfigForK(ecuName)){
            return false;
        }
        //设置过滤表
        Set<String> taCanIdSets = canIds.keySet();
        for (String taCanIdTemp : taCanIdSets) {
            String saCanIdTemp = canIds.get(taCanIdTemp);
            byte[] taCanIdBytes = HexString.hexToByteArray(taCanIdTemp);
            byte[] saCanIdBytes = HexString.hexToByteArray(saCanIdTemp);

            byte[] transBuffer = {};
            transBuffer[2] = saCanIdBytes[3];
            setProtocol(transBuffer);

            transBuffer = new byte[]{};
            transBuffer[2] = taCanIdBytes[3];
            setProtocol(transBuffer);
        }
        writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray("")))
                + "");
        writeData("");

        String taCanId = "";
        String saCanId = "";
        if(hexaReqID.length() > 2) {
            taCanId = hexaReqID.substring(hexaReqID.length()-2);
        }else{
            taCanId = hexaReqID;
        }
        if(hexaRespID.length() > 2){
            saCanId = hexaRespID.substring(hexaRespID.length()-2);
        }else{
            saCanId = hexaRespID;
        }
        String temCanId = "81" + taCanId + saCanId + "";
        String tm_data = "" +
                SwapCode.revertInt(temCanId.length() / 2) + "00000000" +
                temCanId + "000000";
        tm_data = "" + SwapCode.revertIntLow2Byte(tm_data.length() / 2) + "" + tm_data;
        writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(tm_data))) + tm_data);
        // Pauses 100 ms after the last frame. An interrupt is rethrown as a RuntimeException
        // rather than swallowed.
        try {
            Thread.sleep(100);
            return true;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * EPS K Configuration
     * **/
    private boolean setVciFilterForKEPS9141(String ecuName, Map<String, String> canIds, int baudrate){
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");

        return true;
    }

    /**
     * Writes a fixed sequence of 24 commands and always returns true, without using any of its
     * arguments.
     */
    private boolean setVciFilterForKABSCONTI(String ecuName, Map<String, String> canIds, int baudrate){
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");

        return true;
    }

    /**
     * Same id-map walk as setVciFilterForK, but it ends by starting the protocol instead of
     * writing the address frame.
     */
    private boolean setVciFilterForKMSE(String ecuName, Map<String, String> canIds, int baudrate) {
        if(!setConfigForK(ecuName)){
            return false;
        }
        //设置过滤表
        Set<String> taCanIdSets = canIds.keySet();
        for (String taCanIdTemp : taCanIdSets) {
            String saCanIdTemp = canIds.get(taCanIdTemp);
            byte[] taCanIdBytes = HexString.hexToByteArray(taCanIdTemp);
            byte[] saCanIdBytes = HexString.hexToByteArray(saCanIdTemp);

            byte[] transBuffer = {};
            transBuffer[2] = saCanIdBytes[3];
            setProtocol(transBuffer);

            transBuffer = new byte[]{};
            transBuffer[2] = taCanIdBytes[3];
            setProtocol(transBuffer);
        }
        //开启协议
        startProtocol();
        return true;
    }


    /**
     * The stored value "7", "8" or "9" chooses the pin and protocol arguments for setVciForK. Any
     * other value logs an error and returns false, and a missing record throws a
     * NullPointerException. It then writes a CRC-framed frame of the two one-byte addresses
     * followed by "81".
     */
    private boolean setConfigForK(String ecuName) {
        boolean flag = false;
        String cmd;
        TVci temEntity = SqliteP.get().queryTVci(ecuName,"");
        //设置物理接口
        if ("7".equals(temEntity.getParaValue())) {
            flag = setVciForK(23, 10400, 0x11);
        }else if ("8".equals(temEntity.getParaValue())) {
            flag = setVciForK(24, 10400, 0x11);
        }else if ("9".equals(temEntity.getParaValue())) {
            flag = setVciForK(25, 10400, 0x10);
        }else{
            logger.error("");
            return false;
        }
        if(flag == false){
            return flag;
        }

        if ("9".equals(temEntity.getParaValue())) {

        } else if ("8".equals(temEntity.getParaValue())) {

        }
        if (!TextUtils.isEmpty(ecuName) && ecuName.contains("")) {

        } else if ("8".equals(temEntity.getParaValue())) {

        }

        String taCanId = "";
        String saCanId = "";
        if(hexaReqID.length() > 2) {
            taCanId = hexaReqID.substring(hexaReqID.length()-2);
        }else{
            taCanId = hexaReqID;
        }
        if(hexaRespID.length() > 2){
            saCanId = hexaRespID.substring(hexaRespID.length()-2);
        }else{
            saCanId = hexaRespID;
        }
        String k2K = "" + taCanId + saCanId + "81";
        cmd = SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(k2K))) + k2K;
        writeData(cmd);
        return true;
    }

    //设置VCI连接头
    private String setVciWithPin(int pin) {
        String temPin = "";
        switch (pin) {
            case 23:
                temPin = "";
                break;
            case 24:
                temPin = "0308";
                break;
            case 25:
                temPin = "0109";
                break;
            default:
                temPin = "0000";
                break;
        }

        String cmd = "" + temPin + "0000";

        return writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(cmd))) + cmd);
    }

    //设置VCI协议
    private String setVciWithProtocol(int protocolId) {
        byte[] temData = new byte[]{0x71, 0x00};
        switch (protocolId) {
            case 0:
                temData[1] = 00;
                break;
            case 1:
                temData[1] = 01;
                break;
            case 2:
                temData[1] = 02;
                break;
            case 16:
                temData[1] = 0x10;
                break;
            case 17:
                temData[1] = 0x11;
                break;
            case 18:
                temData[1] = 0x12;
                break;
            case 19:
                temData[1] = 0x13;
                break;
            case 32:
                temData[1] = 0x20;
                break;
            case 33:
                temData[1] = 0x21;
                break;
            case 48:
                temData[1] = 0x30;
                break;
        }

        String addStr = HexString.fixWithZeroInHigh(2, Integer.toHexString(2));
        sendCmd = "03" + addStr + HexString.bytesToHex(temData);
        return writeData(sendCmd);
    }


    /**
     * The rate is written as eight hex digits with the byte order reversed. For example, 500000 is
     * 0x0007A120, padded to "0007A120", reversed to bytes 20 A1 07 00, and then CRC-framed.
     */
    private String setVciWithBaudrate(int baudrate) {
        /***

         int    int 0x00125678   78 56 12 00
         byte[] 00 00 00 00    00 12 56 78
         **/

        String tmpBaudrate = "";
        tmpBaudrate += HexString.bytesToHex(Arrays.reverse(HexString.hexToByteArray(HexString.fixWithZeroInHigh(8,
                Integer.toHexString(baudrate)))));
        return writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(tmpBaudrate))) + tmpBaudrate);
    }


    /**
     * Same encoding as setVciWithBaudrate. For example, 10400 is 0x28A0, padded to "000028A0", and
     * sent as bytes A0 28 00 00.
     */
    private String setVciWithBaudrateForK(int baudrate) {

        String tmpBaudrate = "";
        tmpBaudrate += HexString.bytesToHex(Arrays.reverse(HexString.hexToByteArray(HexString.fixWithZeroInHigh(8,
                Integer.toHexString(baudrate)))));
        return writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(tmpBaudrate))) + tmpBaudrate);
    }

    private String setProtocol1() {

        byte[] temData = new byte[]{};
        sendCmd = HexString.bytesToHex(temData);
        return setProtocol(temData);

    }

    private String setProtocol2() {

        sendCmd = "";
        byte[] temData = HexString.hexToByteArray("");
        return setProtocol(temData);

    }


    /**
     * Returns the key of the last entry iterated, which is the request id. setCanIds puts at most
     * one entry in the map, so HashMap's unspecified order does not matter; a null or empty map
     * gives "".
     */
    private String setSaCanId(Map<String, String> canIds) {
        String value = "";
        if(canIds == null){
            return "";
        }
        Set<String> taCanIds = canIds.keySet();
        for (Iterator iterator = taCanIds.iterator(); iterator.hasNext(); ) {
            String tem_taCanId = (String) iterator.next();
            value = tem_taCanId;
        }
        return value;
    }

    /**
     * Returns the value of the last entry iterated, which is the response id, or "" for a null or
     * empty map.
     */
    private String setTaCanId(Map<String, String> canIds) {
        String value = "";
        if (canIds == null){
            return  "";
        }
        Set<String> taCanIds = canIds.keySet();
        for (Iterator<String> iterator = taCanIds.iterator(); iterator.hasNext(); ) {
            String tem_taCanId = iterator.next();
            value = canIds.get(tem_taCanId);
        }
        return value;
    }

    private String set7DfCanId() {
        byte[] temData = new byte[]{};
        return setProtocol(temData);
    }

    /**
     * Reads the request id and the response id as decimal strings and turns each into hex padded
     * to eight digits. For example, "2016" becomes "000007e0"; the map key stays lower case while
     * hexaReqID becomes "000007E0". If either id is missing, the map stays empty and both fields
     * become "". A non-numeric id makes Integer.parseInt throw.
     */
    private Map<String, String> setCanIds(String ecuName,boolean isFuncAddr) {
        Map<String, String> canIds = new HashMap<>();
        //物理寻址
        if(!isFuncAddr){
            TVci tVciReq = SqliteP.get().queryTVci(ecuName, "CP_CanPhysReqId");
            TVci tVciResp = SqliteP.get().queryTVci(ecuName, "");


            String fristData = tVciReq == null ? null : tVciReq.getParaValue();
            String twoData = tVciResp == null ? null : tVciResp.getParaValue();

            if(!TextUtils.isEmpty(fristData) && !TextUtils.isEmpty(twoData)){
                fristData = HexString.fixWithZeroInHigh(8,
                        Integer.toHexString(Integer.parseInt(fristData)));
                twoData = HexString.fixWithZeroInHigh(8,
                        Integer.toHexString(Integer.parseInt(twoData)));
                canIds.put(fristData, twoData);
                hexaReqID    = fristData.toUpperCase();
                hexaRespID    = twoData.toUpperCase();
            }else{
                hexaReqID    = "";
                hexaRespID    = "";
            }
        }else{//功能寻址
            TVci tVciReq = SqliteP.get().queryTVci(ecuName, "CP_CanFuncReqId");
            TVci tVciResp = SqliteP.get().queryTVci(ecuName, "");
            String fristData = tVciReq == null ? null : tVciReq.getParaValue();
            String twoData = tVciResp == null ? null : tVciResp.getParaValue();
            if(!TextUtils.isEmpty(fristData) && !TextUtils.isEmpty(twoData)){
                fristData = HexString.fixWithZeroInHigh(8,
                        Integer.toHexString(Integer.parseInt(fristData)));
                twoData = HexString.fixWithZeroInHigh(8,
                        Integer.toHexString(Integer.parseInt(twoData)));
                canIds.put(fristData, twoData);
                hexaReqID    = fristData.toUpperCase();
                hexaRespID    = twoData.toUpperCase();
            }else{
                hexaReqID    = "";
                hexaRespID    = "";
            }
        }


        return canIds;
    }


    /**
     * Builds 0x0E followed by the given bytes and writes them without a CRC; for example, {0x01,
     * 0x02} is sent as "0E0102".
     */
    private String setRawProtocol(byte[] temData) {
        byte[] CmdBytes = new byte[1 + temData.length];
        CmdBytes[0] = 0x0E;
        System.arraycopy(temData, 0, CmdBytes, 1,temData.length);

        String cmd = HexString.bytesToHex(CmdBytes);
        return writeData(cmd);
    }

    @Override
    public byte[] sendData(byte[] data, int timeout) {


        isKLongRespMsg = false;
        if(isRawLine){
            if(isFirst){
                readMsgForClearBuffers();
                sendMsgForRawCan(data);
                isFirst = false;
            }
            byte[] recDatas = readMsgForRawCan();
            long temTime = System.currentTimeMillis();
            while (recDatas == null || recDatas.length == 0) {
                if(System.currentTimeMillis() - temTime > timeout
                        ){
                    break;
                }
                recDatas = readMsgForRawCan();
            }
            return recDatas;
        }


        // Resets the pending-reply counter so each request gets its own allowance of waits.
        wait78Count = 0;

        // This must run before readMsg, because readMsg decides whether to use the 500 ms
        // multi-frame collector from isKLongRespMsg.
        checkKLongRespMsg(data);
        // Clears whatever the VCI has queued, so a stale reply is not taken as the answer to this
        // request.
        readMsgForClearBuffers();

        sendMsg(data);
        byte[] recDatas = readMsg();
        long temTime = System.currentTimeMillis();
        // Polls every 10 ms. The elapsed time is checked only between reads, so a slow read can
        // stretch the total past the timeout.
        while (recDatas == null || recDatas.length == 0) {
            if(System.currentTimeMillis() - temTime > timeout
            ){
                break;
            }
            try {
                Thread.sleep(10);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recDatas = readMsg();
        }

        //收到 7F xx 78（响应挂起）时继续等待真正的响应
        while(recDatas != null && recDatas.length == 3
                && (recDatas[0]&0xFF) == 0x7F&& (recDatas[2]&0xFF) == 0x78){
            // After the allowed waits, the last pending frame itself is returned. Each wait polls
            // every 100 ms for up to 3000 ms, and if nothing arrives it returns null or empty.
            if(wait78Count > WAIT_78_COUNT){
                break;
            }
            wait78Count++;
            recDatas = null;
            temTime    = System.currentTimeMillis();
            while (recDatas == null || recDatas.length == 0) {
                if(System.currentTimeMillis() - temTime >= 3000){
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                recDatas = readMsg();
            }
        }
        return recDatas;
    }

    /**
     * Sets long-reply mode only for a request of exactly the two bytes 09 04. Every other request,
     * and null, clears the flag.
     */
    private void checkKLongRespMsg(byte[] data) {
        if(data == null || data.length != 2){
            isKLongRespMsg = false;
            return;
        }

        isKLongRespMsg = data[0] == 0x09 && data[1] == 0x04;
    }

    /**
     * One read whose reply the callers discard; it only empties the VCI buffer.
     */
    private String readMsgForClearBuffers() {
        String data = "";
        data = writeData("");
        return data;
    }

    private String sendMsg(byte[] updateFt) {
        if(isCanLine){
            return sendMsgForCan(updateFt);
        }else if(isEpsK){
            return sendMsgForEpsK(updateFt);
        }else if(isContiAbsK){
            return sendMsgForContiAbsK(updateFt);
        }else {
            return sendMsgForK(updateFt);
        }

    }

    /**
     * For hexaReqID ending "10", hexaRespID ending "F1" and data {3E, 00}, the address header is
     * "8010F102". The inner length field receives 6, which is the four header bytes plus two data
     * bytes. The outer field receives the byte count of the inner frame, and the CRC goes in
     * front.
     */
    private String sendMsgForK(byte[] updateFt) {

        byte[] sendMsgByte = updateFt;

        String taCanId = "";
        String saCanId = "";
        if(hexaReqID.length() > 2) {
            taCanId = hexaReqID.substring(hexaReqID.length()-2);
        }else{
            taCanId = hexaReqID;
        }
        if(hexaRespID.length() > 2){
            saCanId = hexaRespID.substring(hexaRespID.length()-2);
        }else{
            saCanId = hexaRespID;
        }
        //重新叠加地址
        String temCanId = "80"+taCanId+saCanId+HexString.fixWithZeroInHigh(2,
                Integer.toHexString(sendMsgByte.length));
        String tm_data = "" +
                SwapCode.revertInt(temCanId.length() / 2 + sendMsgByte.length) + "00000000" +
                temCanId +
                HexString.bytesToHex(sendMsgByte) + "000000";
        tm_data = "1300" + SwapCode.revertIntLow2Byte(tm_data.length() / 2) + "" + tm_data;

        return writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(tm_data))) + tm_data);
    }

    /**
     * Sends the data with no address header, so the inner length field counts only the data bytes.
     */
    private String sendMsgForEpsK(byte[] updateFt) {
        byte[] sendMsgByte = updateFt;

        String taCanId = "";
        String saCanId = "";
        if(hexaReqID.length() > 2) {
            taCanId = hexaReqID.substring(hexaReqID.length()-2);
        }else{
            taCanId = hexaReqID;
        }
        if(hexaRespID.length() > 2){
            saCanId = hexaRespID.substring(hexaRespID.length()-2);
        }else{
            saCanId = hexaRespID;
        }
        //EPS 不叠加地址
        String tm_data = "" +
                SwapCode.revertInt(sendMsgByte.length) + "00000000" +
                HexString.bytesToHex(sendMsgByte) + "000000";
        tm_data = "" + SwapCode.revertIntLow2Byte(tm_data.length() / 2) + "" + tm_data;
        return writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(tm_data))) + tm_data);


    }


    /**
     * Builds exactly the same frame as sendMsgForK, with the "80" address header and "1300"
     * prefix.
     */
    private String sendMsgForContiAbsK(byte[] updateFt) {
        byte[] sendMsgByte = updateFt;

        String taCanId = "";
        String saCanId = "";
        if(hexaReqID.length() > 2) {
            taCanId = hexaReqID.substring(hexaReqID.length()-2);
        }else{
            taCanId = hexaReqID;
        }
        if(hexaRespID.length() > 2){
            saCanId = hexaRespID.substring(hexaRespID.length()-2);
        }else{
            saCanId = hexaRespID;
        }
        //重新叠加地址
        String temCanId = "80"+taCanId+saCanId+HexString.fixWithZeroInHigh(2,
                Integer.toHexString(sendMsgByte.length));
        String tm_data = "" +
                SwapCode.revertInt(temCanId.length() / 2 + sendMsgByte.length) + "00000000" +
                temCanId +
                HexString.bytesToHex(sendMsgByte) + "000000";
        tm_data = "1300" + SwapCode.revertIntLow2Byte(tm_data.length() / 2) + "" + tm_data;

        return writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(tm_data))) + tm_data);

    }


    /**
     * Uses the full eight-digit request id instead of one-byte addresses. For example, "000007E0"
     * with three data bytes gives a length of 4 + 3 = 7, and the trailer is "0000" rather than
     * K-line's "000000".
     */
    private String sendMsgForCan(byte[] updateFt) {
        byte[] sendMsgByte = updateFt;
        String tm_data = "" +
                SwapCode.revertInt(hexaReqID .length() / 2 + sendMsgByte.length) + "00000000" +
                hexaReqID +
                HexString.bytesToHex(sendMsgByte) + "0000";
        tm_data = "1300" + SwapCode.revertIntLow2Byte(tm_data.length() / 2) + "" + tm_data;

        return writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(tm_data))) + tm_data);

    }

    private String sendMsgForRawCan(byte[] updateFt) {
        return writeData("");
    }

    /**
     * Performs one read command and extracts the payload with parseReadRawMsg.
     */
    private byte[] readMsgForRawCan() {
        return parseReadRawMsg(HexString.hexToByteArray(writeData("")));
    }

    private byte[] readMsg() {
        if(isCanLine){
            return readMsgForCan();
        }else if(isEpsK){
            return readMsgForEpsK();
        }else  if(isKLongRespMsg){
            return readLongMsgForK();
        }else{
            return readMsgForK();
        }
    }


    /**
     * Performs a single read. An empty reply produces null without calling the parser.
     */
    private byte[] readMsgForCan() {
        String values = writeData("");

        byte[] recDatas = null;
        if(!TextUtils.isEmpty(values)){
            recDatas = parseReadMsgCan(HexString.hexToByteArray(values));
        }

        if(recDatas != null && recDatas.length > 0){
            if(logger.isTraceEnabled()){
                logger.trace("blevci-> rec uds msg: " + HexString.bytesToHex(recDatas));
            }
        } else {
            if(logger.isTraceEnabled()){
                logger.trace("blevci-> rec uds msg: ");
            }

        }
        return recDatas;
    }

    /**
     * Repeats the read up to COM_TRY_TIMES times, 50 ms apart, but only while the reply starts
     * with "0103" and its status words are not all zero. The last reply is parsed either way, so a
     * reply still reporting an error can still yield data.
     */
    private byte[] readMsgForK() {
        String data = "";
        for(int i = 1; i <= COM_TRY_TIMES; i++){
            data = writeData("");
            if(TextUtils.isEmpty(data)){//无回值，退出循环
                break;
            }
            if(!data.startsWith("0103")){//不是接受消息指令则退出循环
                break;
            }
            if(getReadMsgStatus(data) == 0){//读取数据成功则退出循环
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        byte[] recDatas = null;
        if(!TextUtils.isEmpty(data)){
            recDatas = parseReadMsgK(HexString.hexToByteArray(data));
        }

        if(recDatas != null && recDatas.length > 0){
            if(logger.isTraceEnabled()){
                logger.trace("blevci-> rec uds msg: " + HexString.bytesToHex(recDatas));
            }
        } else {
            if(logger.isTraceEnabled()){
                logger.trace("blevci-> rec uds msg: ");
            }

        }
        return recDatas;
    }

    //在500ms内持续读取并拼接多帧K线响应
    private byte[] readLongMsgForK() {
        String data = "";
        byte[] revData = null;
        long temStartTime = System.currentTimeMillis();
        while(true){
            data = writeData("");
            if(!TextUtils.isEmpty(data)){
                byte[] recDatas = parseReadMsgK(HexString.hexToByteArray(data));
                if(recDatas != null){
                    if(revData == null){
                        revData = ByteAppender.copy(recDatas);
                    }else{
                        revData = ByteAppender.append(revData, recDatas);
                    }
                }
            }
            if(System.currentTimeMillis() - temStartTime < 500){
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                break;
            }
        }

        byte[] recDatas = revData;
        if(recDatas != null && recDatas.length > 0){
            if(logger.isInfoEnabled()){
                logger.info("blevci-> rec uds msg: " + HexString.bytesToHex(recDatas));
            }
        } else {
            if(logger.isTraceEnabled()){
                logger.trace("blevci-> rec uds msg: ");
            }
        }
        return recDatas;
    }

    /**
     * A parsed payload whose fourth byte is 0x7E is dropped and treated as no reply, so sendData
     * keeps polling for the next frame.
     */
    private byte[] readMsgForEpsK() {
        String data = "";

        data = writeData("");

        byte[] recDatas = null;
        if(!TextUtils.isEmpty(data)){
            recDatas = parseReadMsgEpsK(HexString.hexToByteArray(data));
        }

        if(recDatas != null && recDatas.length > 0){
            if(logger.isTraceEnabled()){
                logger.trace("blevci-> rec uds msg: " + HexString.bytesToHex(recDatas));
            }
            if(recDatas.length >= 4 && recDatas[3] == 0x7E){
                recDatas = null;
            }
        } else {
            if(logger.isTraceEnabled()){
                logger.trace("blevci-> rec uds msg: ");
            }
        }
        return recDatas;
    }


    /**
     * Appends "000000" to the command bytes and writes them with the CRC prefix; index and times
     * are not sent.
     */
    private String setPeriodic(int index, byte[] CmdBytes, int times) {
        String hexCmd = HexString.bytesToHex(CmdBytes)+"000000";

        return writeData(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(HexString.hexToByteArray(hexCmd))) + hexCmd);
    }

    /**
     * Writes two commands and returns only the second reply.
     */
    private String stopPeriodicMsg() {
        writeData("");
        return writeData("");
    }

    /**
     * Writes two commands and returns the fixed text "connectProtocol" instead of either reply.
     */
    private String connectProtocol() {
        writeData("");
        writeData("");
        return "connectProtocol";

    }


    private String disConnectProtocol() {
        return writeData("");
    }

    private String setProtocol(byte[] valueData) {
        return "";
    }

    private String startProtocol() {
        return "";

    }

    private String stopProtocol() {
        return "";
    }


    /**
     * Finds the first occurrence of hexaRespID and needs at least 16 hex digits before it: a
     * four-byte length field, then four zero bytes. The decoded length minus the four id bytes
     * gives the payload size. For example, a length of 7 yields 7 - 4 = 3 payload bytes, taken
     * right after the id. A reply shorter than that returns what remains.
     */
    private byte[] parseReadMsgCan(byte[] data) {
        if(logger.isTraceEnabled()){
            logger.trace("blevci-> rec vci msg: " + (data == null ? "null" : HexString.bytesToHex(data)));
        }
        byte[] output = null;
        if(data != null && data.length >= 4){
            String value = HexString.bytesToHex(data);
            int respIndex = value.indexOf(hexaRespID);
            if (respIndex < 16) {
                return output;
            }
            int startIndex = respIndex - 16;// 00000000 00000000
            int nStrLen = SwapCode.bytesToInt(SwapCode.revertBytes(HexString.hexToByteArray(value.substring(startIndex, startIndex + 8)))) - 4;
            //数据起始位置在响应ID之后
            int startIndex2 = respIndex + hexaRespID.length();
            //设置过滤翻译
            if (nStrLen < 0) {
                return output;
            }
            long endIndex = startIndex2 + (long) nStrLen * 2;
            if (value.length() >= endIndex) {
                value = value.substring(startIndex2, (int) endIndex);
            } else {
                value = value.substring(startIndex2);
            }
            output = HexString.hexToByteArray(value);
        }

        return output;
    }

    /**
     * Searches for the response address followed by the request address, the reverse of the send
     * order; with ids ending "10" and "F1" it searches "F110". The byte before this pair is the
     * format byte, and the length field sits 16 digits before that. If the format byte is "80",
     * one extra byte after the pair is skipped. A decoded length of 7 gives 7 - 3 - 1 = 3 payload
     * bytes.
     */
    private byte[] parseReadMsgK(byte[] data) {


        if(logger.isTraceEnabled()){
            logger.trace("blevci-> rec vci msg: " + (data == null ? "null" : HexString.bytesToHex(data)));
        }
        byte[] output = null;
        if(data != null && data.length >= 4){
            String taCanId = "";
            String saCanId = "";
            if(hexaReqID.length() > 2) {
                taCanId = hexaReqID.substring(hexaReqID.length()-2);
            }else{
                taCanId = hexaReqID;
            }
            if(hexaRespID.length() > 2){
                saCanId = hexaRespID.substring(hexaRespID.length()-2);
            }else{
                saCanId = hexaRespID;
            }
            //重新叠加地址
            String temCanId =  saCanId+taCanId;

            String value = HexString.bytesToHex(data);
            int startIndex = value.indexOf(temCanId);
            if (startIndex < 17) {
                return output;
            }
            String data04 = "";//解析00 或者 80
            data04 = value.substring(startIndex-2, startIndex);
            int lenIndex = startIndex - 2 - 16;//上移
            if (lenIndex < 0) {
                return output;
            }
            int nStrLen = SwapCode.bytesToInt(SwapCode.revertBytes(HexString.hexToByteArray(value.substring(lenIndex, lenIndex + 8))));//数据长度

            nStrLen = nStrLen - 3/*寻址长度*/ - 1/*0D*/;//数据长度

            int startIndex2 = startIndex + temCanId.length();
            if(data04.equals("80")){
                startIndex2 = startIndex2 + 2;
            }
            if (nStrLen < 0 || startIndex2 > value.length()) {
                return output;
            }
            long endIndex = startIndex2 + (long) nStrLen * 2;
            if (value.length() >= endIndex) {
                value = value.substring(startIndex2, (int) endIndex);
            } else {
                value = value.substring(startIndex2);
            }
            if(!TextUtils.isEmpty(value)){
                output = HexString.hexToByteArray(value);
            }
        }

        return output;
    }


    /**
     * Finds the address pair the same way as parseReadMsgK, but it uses the decoded length with
     * nothing subtracted. The output starts at the format byte, or at the address pair when the
     * format byte is "80", so the header bytes are part of the returned array.
     */
    private byte[] parseReadMsgEpsK(byte[] data) {


        if(logger.isTraceEnabled()){
            logger.trace("blevci-> rec vci msg: " + (data == null ? "null" : HexString.bytesToHex(data)));
        }
        byte[] output = null;
        if(data != null && data.length >= 4){
            String taCanId = "";
            String saCanId = "";
            if(hexaReqID.length() > 2) {
                taCanId = hexaReqID.substring(hexaReqID.length()-2);
            }else{
                taCanId = hexaReqID;
            }
            if(hexaRespID.length() > 2){
                saCanId = hexaRespID.substring(hexaRespID.length()-2);
            }else{
                saCanId = hexaRespID;
            }
            //重新叠加地址
            String temCanId =  saCanId+taCanId;

            String value = HexString.bytesToHex(data);
            int startIndex = value.indexOf(temCanId);
            if (startIndex < 17) {
                return output;
            }
            String data04 = "";//解析00 或者 80
            data04 = value.substring(startIndex-2, startIndex);
            int lenIndex = startIndex - 2 - 16;//上移数据里面长度
            if (lenIndex < 0) {
                return output;
            }
            int nStrLen = SwapCode.bytesToInt(SwapCode.revertBytes(HexString.hexToByteArray(value.substring(lenIndex, lenIndex + 8))));//数据长度

            int startIndex2 = startIndex - 2;
            if(data04.equals("80")){
                startIndex2 = startIndex;
            }
            if (nStrLen < 0) {
                return output;
            }
            long endIndex = startIndex2 + (long) nStrLen * 2;
            if (value.length() >= endIndex) {
                value = value.substring(startIndex2, (int) endIndex);
            } else {
                value = value.substring(startIndex2);
            }
            if(!TextUtils.isEmpty(value)){
                output = HexString.hexToByteArray(value);
            }
        }

        return output;
    }

    /**
     * Takes the decoded length in bytes starting at the marker itself, and needs at least 16 hex
     * digits ahead of the marker.
     */
    private byte[] parseReadRawMsg(byte[] data) {
        if(logger.isTraceEnabled()){
            logger.trace("blevci-> rec vci msg: " + (data == null ? "null" : HexString.bytesToHex(data)));
        }
        byte[] output = null;
        if(data != null && data.length >= 4){
            String taCanId = "";
            String value = HexString.bytesToHex(data);
            int startIndex = value.indexOf(taCanId);
            if (startIndex < 16) {
                return output;
            }
            int lenIndex = startIndex - 16;// 00000000 00000000
            int nStrLen = SwapCode.bytesToInt(SwapCode.revertBytes(HexString.hexToByteArray(value.substring(lenIndex, lenIndex + 8))));
            //设置过滤翻译
            if (nStrLen < 0) {
                return output;
            }
            long endIndex = startIndex + (long) nStrLen * 2;
            if (value.length() >= endIndex) {
                value = value.substring(startIndex, (int) endIndex);
            } else {
                value = value.substring(startIndex);
            }
            output = HexString.hexToByteArray(value);
        }
        return output;
    }


    /**
     * Strips spaces and sends the command. It retries up to COM_TRY_TIMES times, 50 ms apart, only
     * when the reply starts with "0104" and getWriteMsgStatus reports an error. An empty reply,
     * caused by no link or a timeout, ends the loop at once, and the last reply is returned.
     */
    private String writeData(String sendCmdStr){

        String receiveHex = "";
        //tx protocol
        for(int i = 1; i <= COM_TRY_TIMES; i++){

            receiveHex = hexa(sendCmdStr.replaceAll(" ", ""));

            if(TextUtils.isEmpty(receiveHex)){
                break;
            }
            if(!receiveHex.startsWith("0104")){
                break;
            }
            if(getWriteMsgStatus(receiveHex) == 0){
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return receiveHex;
    }

    //0: 状态正常, -1: 异常
    private int getWriteMsgStatus(String receiveHex) {
        if(TextUtils.isEmpty(receiveHex)){
            return -1;
        }
        if(receiveHex.length() < 12+8+8){
            return -1;
        }
        String str1 = receiveHex.substring(12, 12+8);
        String str2 = receiveHex.substring(12+8, 12+8+8);
        if("00000000".equals(str1) && "00000000".equals(str2)){
            return 0;
        }
        return -1;
    }

    //0: 状态正常, -1: 异常
    private int getReadMsgStatus(String receiveHex) {
        if(TextUtils.isEmpty(receiveHex)){
            return -1;
        }
        if(receiveHex.length() < 44){
            return -1;
        }
        String str1 = receiveHex.substring(12, 12+8);
        String str2 = receiveHex.substring(12+8, 12+8+8);
        String str3 = "";
        if(receiveHex.length() >= 60){
            str3 = receiveHex.substring(12+8+8+8+8, 12+8+8+8+8+8);
        }

        if("00000000".equals(str1) && "00000000".equals(str2) && "00000000".equals(str3)){
            return 0;
        }
        return -1;
    }

    /**
     * Creates the semaphore before the link check, so recData always has one to release. It then
     * writes through the wrapper and waits up to 1000 ms. On a timeout it returns whatever
     * receiveHex holds, which is "" unless a reply arrived in the meantime.
     */
    private String hexa(String caHexa){

        String value = "";
        recSemaphore = new Semaphore(0);

        if(connectStatus != 2){
            if(logger.isTraceEnabled()){
                logger.trace("blevci-> ble is connectting or unconnected.");
            }
            return value;
        }

        try {
            sendCmd = caHexa.toUpperCase();
            receiveHex = "";
            logger.info("blevci-> send origin msg:" + caHexa);
            iVciCommWrapper.writeData(caHexa, this);
            recSemaphore.tryAcquire(1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            logger.error("blevci-> hexa with Exception: " + e.getMessage());
        }
        logger.info("receiveHex:"+receiveHex);
        return receiveHex;
    }

    @Override
    public void recData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        String rcvData = HexString.bytesToHex(data);
        if(logger.isTraceEnabled()){
            logger.info("blevci-> receiveHex: origin msg->" + rcvData);
        }
        logger.info("recData:"+rcvData);

        receiveHex = rcvData;

        recSemaphore.release();
    }

    @Override
    public void fail(int errorCode) {
    }

    @Override
    public void addConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void removeConnectListener(ConnectListener connectListener) {
        if (connectListener == null || this.connectListener == connectListener) {
            this.connectListener = null;
        }
    }

    private String openAppMode(){
        return "";
    }



}
