/*
 * Adapts the IDiag calls to the protocol object that init fetches from
 * ICANVciProtocol.getInstance(), so init must run before any other method or iVciProtocol is still
 * null. diagHexa sends a hex request only after the VCI is configured for the requested ECU. It
 * calls updateVciConfig with this object as listener, and updateVciConfigSuccess sets
 * isVciConfigUpdate, which gates the send. That flag must already be true when updateVciConfig
 * returns, or the request is skipped and an empty result is returned. curEcuName and the flag are
 * shared between calls, and disConnect clears both so the next request reconfigures.
 */
package com.velrezo.sdvci.comm.impl;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.velrezo.sdvci.comm.ConnectListener;
import com.velrezo.sdvci.comm.IDiag;
import com.velrezo.sdvci.comm.IVciProtocol;
import com.velrezo.sdvci.comm.UpdateVciConfigListener;
import com.velrezo.baselib.utils.HexString;

public class ICANVciDiag implements IDiag, UpdateVciConfigListener {

    private IVciProtocol iVciProtocol;

    private Context context;

    /**
     * Name of the ECU from the previous diagHexa call, which isSwitchEcu compares the new name
     * against.
     */
    private String curEcuName;

    /**
     * Replaced by a new object on every diagHexa call; that object is what the call returns.
     */
    private DiagHexaResult diagHexaResult;

    private static Logger logger = LogManager.getLogger(ICANVciDiag.class);

    private static IDiag iDiag = new ICANVciDiag();

    /**
     * Set only by updateVciConfigSuccess; cleared before each reconfiguration and on disConnect,
     * so a send needs a confirmed configuration.
     */
    private boolean isVciConfigUpdate;

    private ICANVciDiag() {
    }

    /**
     * Returns the holder's instance, which the JVM creates the first time the holder class is
     * touched.
     */
    public static IDiag get() {
        return ICANVciDiagHolder.iDiag;
    }


    private static class ICANVciDiagHolder {
        private static final IDiag iDiag = new ICANVciDiag();
    }

    /**
     * connect to vci bluetooth
     */
    @Override
    public void connect() {
        iVciProtocol.connect();
    }

    /**
     * disconnect to vci bluetooth
     */
    @Override
    public void disConnect() {
        // Clearing the ECU name and flag makes the first diagHexa after a reconnect run
        // updateVciConfig again.
        curEcuName = null;
        isVciConfigUpdate = false;
        iVciProtocol.disConnect();
    }

    /**
     * add connect listener
     * @param connectListener
     */
    @Override
    public void addConnectListener(ConnectListener connectListener) {
        iVciProtocol.addConnectListener(connectListener);
    }

    /**
     * remove connect listener
     * @param connectListener
     */
    @Override
    public void removeConnectListener(ConnectListener connectListener) {
        iVciProtocol.removeConnectListener(null);
    }

    /**
     * send hex cmd
     * @param internalModel
     * @param familyName
     * @param ecuName
     * @param hexCmd
     * @return DiagHexaResult object
     */

    @Override
    public DiagHexaResult diagHexa(String internalModel, String familyName, String ecuName, String hexCmd, boolean isFuncAddress) {
        // Delegates with a fixed timeout value of 2000 passed through to sendData.
        return diagHexa(internalModel, familyName, ecuName, hexCmd, isFuncAddress, 2000);
    }
    /**
     * send hex cmd
     *
     * @param internalModel
     * @param familyName
     * @param ecuName
     * @param hexCmd
     * @param timeout
     * @return DiagHexaResult object
     */
    @Override
    public DiagHexaResult diagHexa(String internalModel, String familyName, String ecuName, String hexCmd,boolean isFuncAddress, int timeout) {
    	try{
    		if(logger.isTraceEnabled()){
        		logger.trace("SEND-DataTrace3: " + ", internalModel = " + internalModel + ", familyName = " + familyName + ", " 
        					+ "ecuName = " + ecuName + ", isFuncAddress = " + isFuncAddress+ ", hexCmd = " + hexCmd);
    				}
    		
    		if (logger.isTraceEnabled()) {
    			logger.trace("blevci-> " + "send diagHexa: " + hexCmd);
    		}

    		if (logger.isInfoEnabled()) {
    			logger.info("ecuName:"+ecuName+" | "+"Req:"+hexCmd);
    		}

    		// A fresh empty result, so a failed configuration returns an object with no raw bytes
    		// set.
    		diagHexaResult = new DiagHexaResult();
    		// Reconfigures when the ECU changed or the last configuration was not confirmed. For
    		// example, previous "A", request "A", flag true: no reconfiguration; request "B":
    		// reconfiguration.
    		if (isSwitchEcu(ecuName) || !isVciConfigUpdate) {
    			if (logger.isTraceEnabled()) {
    				logger.trace("blevci-> " + "switch to another ecu: " + ecuName);
    			}
    			//if the ecu select is diffrent with the exist
    			isVciConfigUpdate = false;
    			// The addressing mode is applied only on this reconfiguration path, so it stays as
    			// set for later calls to the same configured ECU.
    			iVciProtocol.setFuncAddr(isFuncAddress);
    			iVciProtocol.updateVciConfig(internalModel, familyName, ecuName, this);
    		}
    		if (isVciConfigUpdate) { // update vci config success
    			// The hex string is converted to bytes and sent; the reply bytes become the
    			// result's raw bytes.
    			diagHexaResult.setRawBytes(sendData(HexString.hexToByteArray(hexCmd), timeout));
    			if (logger.isTraceEnabled()) {
    				logger.trace("blevci-> " + "rec diagHexa: " + diagHexaResult.getMessage());
    			}
    			if (logger.isInfoEnabled()) {
    				logger.info("ecuName:"+ecuName+" | "+"Rec: "+diagHexaResult.getMessage());
    			}
    		} else {
    			if (logger.isTraceEnabled()) {
    				logger.trace("blevci-> " + "isVciConfigUpdate is false: vci config update fail.");
    			}
    		}
    		// Recorded even when configuration failed; the false flag still forces reconfiguration
    		// on the next call.
    		curEcuName = ecuName;
    	}catch(Exception e){
    		// Any exception is logged with the call's arguments only, and the possibly empty
    		// result is still returned.
    		logger.error("internalModel:" +internalModel+" familyName:"+familyName+" ecuName:"+ ecuName +" hexCmd"+hexCmd);
    	}
        return diagHexaResult;
    }

    /**
     * send uds msg
     * @param internalModel
     * @param familyName
     * @param ecuName
     * @param bytes
     * @return DiagHexaResult object
     */
    @Override
    public DiagHexaResult diagBytes(String internalModel, String familyName, String ecuName, byte[] bytes, boolean isFuncAddress) {
        // NO USE
        return null;
    }

    /**
     * just for icanvci diag
     * @param curEcuName
     * @return
     */
    private boolean isSwitchEcu(String curEcuName) {
        // The parameter shadows the field: this.curEcuName is the previous ECU, curEcuName the
        // requested one.
        if (logger.isTraceEnabled()) {
            logger.trace("blevci-> " + "curEcuName:" + this.curEcuName + "  ecuName:" + curEcuName);
        }
        // both are null,can't juge the two ecu are the same.
        if (TextUtils.isEmpty(this.curEcuName) && TextUtils.isEmpty(curEcuName)) {
            // Nothing known on either side, so no switch is reported; the flag check in diagHexa
            // still decides about reconfiguration.
            return false;
        }

        // pre is null,now not, then two ecu are diff
        if (TextUtils.isEmpty(this.curEcuName) && !TextUtils.isEmpty(curEcuName)) {

            return true;
        }

        // pre is not null,now null, then keep the current ecu
        if (!TextUtils.isEmpty(this.curEcuName) && TextUtils.isEmpty(curEcuName)) {
            // An empty request keeps the current ECU instead of counting as a switch.
            return false;
        }

        // both non-null, ecu name is the same or not the same
        if (!TextUtils.isEmpty(this.curEcuName) && !TextUtils.isEmpty(curEcuName)) {
            if (curEcuName.equals(this.curEcuName)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }


    @Override
    public void updateVciConfigSuccess() {
        if (logger.isTraceEnabled()) {
            logger.trace("blevci-> " + "updateVciConfigSuccess.");
        }
        isVciConfigUpdate = true;
    }

    /**
     * The flag is left false, so diagHexa skips the send and returns an empty result.
     */
    @Override
    public void updateVciConfigFail(int errorCode) {
        if (logger.isTraceEnabled()) {
            logger.trace("blevci-> " + "updateVciConfigFail.");
        }
    }


    /**
     * init vci bluetooth
     * @param context
     */
    @Override
    public void init(Application context) {
        this.context = context;
        iVciProtocol = ICANVciProtocol.getInstance();
        iVciProtocol.init(context);
    }

    /**
     * send msg with timeout
     * @param data
     * @param timeOut
     * @return
     */
    private byte[] sendData(byte[] data, int timeOut) {
        if (logger.isTraceEnabled()) {
            logger.trace("blevci-> " + "send uds msg: " + (data == null ? "null" : HexString.bytesToHex(data)));
        }
        return iVciProtocol.sendData(data, timeOut);
    }


    /**
     * get firmware version
     * @return
     */
    @Override
    public String getFirmwareVersion() {
        return iVciProtocol.getFirmwareVersion();
    }


    /**
     * True only for a non-null result whose raw bytes hold at least one byte.
     */
    private boolean checkDiagHexaResult(DiagHexaResult diagHexaResult) {
        return diagHexaResult != null && diagHexaResult.getRawBytes() != null && diagHexaResult.getRawBytes().length > 0;
    }

    private int getRespSidByRespBytes(byte[] respBytes) {
        if (respBytes != null && respBytes.length != 0) {
            // Masks the signed byte to 0..255, e.g. byte 0x62 gives 98; null or empty input gives
            // 0.
            return respBytes[0] & 0xff;
        } else {
            return 0;
        }
    }

    /**
     * Needs a non-empty request and at least 3 response bytes. Then true when the response starts
     * with 0x7F and its second byte equals the request's first byte. For example, request "2201"
     * with response 7F 22 31 gives true.
     */
    private boolean is7FResponse(String reqHexCmd, byte[] respBytes) {
        if (!TextUtils.isEmpty(reqHexCmd) && respBytes != null && respBytes.length >= 3) {
            boolean simpleCompare = false;
            byte[] reqBytes = HexString.hexToByteArray(reqHexCmd);
            boolean is7fBody = (respBytes[0] & 0xff) == 0x7F;
            boolean reqSidComplRespSid = (reqBytes[0] & 0xff) == (respBytes[1] & 0xff);
            if (is7fBody && reqSidComplRespSid) {
                simpleCompare = true;
            }
            return simpleCompare;
        }
        return false;
    }

    @Override
    public void diagHexaNoResp(String internalModel,String familyName, String ecuName, String hexCmd, boolean isFuncAddress) {
        // do nothing
    }

    @Override
    public void diagBytesNoResp(String internalModel, String familyName, String ecuName, byte[] bytes, boolean isFuncAddress) {
        // do nothing
    }

    @Override
    public void setTestScript(Context context,int xmlId) {
        // do nothing
    }

    @Override
    public int getDiagType() { return 2; }
}
