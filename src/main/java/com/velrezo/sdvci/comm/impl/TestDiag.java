/*
 * Stands in for a VCI by answering requests from an in-memory map of request hex strings to
 * response hex strings, with no device link. setTestScript fills that map from an XML resource on
 * an AsyncTask, so the call returns before parsing ends, and diagHexa or diagBytes calls made
 * earlier find no entry. diagHexa and diagBytes look up the request text exactly. connect only
 * reports success to the single registered listener.
 */
package com.velrezo.sdvci.comm.impl;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.velrezo.sdvci.comm.ConnectListener;
import com.velrezo.sdvci.comm.DiagMsgResponseListener;
import com.velrezo.sdvci.comm.IDiag;
import com.velrezo.baselib.utils.HexString;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestDiag implements IDiag, DiagMsgResponseListener {

    private ConnectListener connectListener;
    private static Logger logger = LogManager.getLogger(TestDiag.class);
    private static IDiag iDiag = new TestDiag();
    private DiagHexaResult diagHexaResult;
    /**
     * Keys are request strings exactly as they appear in the XML text; a repeated request replaces
     * the earlier response.
     */
    private Map<String,String> reqResMap = new HashMap<>();

    private TestDiag() {
    }

    public static IDiag get() {
        return iDiag;
    }

    @Override
    public void connect() {
        // Success is reported at once without any connection; with no listener registered nothing
        // happens.
        if (connectListener != null) {
            connectListener.connectSuccess();
        }
    }

    @Override
    public void disConnect() {
    }

    @Override
    public void addConnectListener(ConnectListener connectListener) {
        // Holds one listener only; adding another replaces it.
        this.connectListener = connectListener;
    }

    @Override
    public void removeConnectListener(ConnectListener connectListener) {
        // Clears the listener regardless of the argument passed.
        this.connectListener = null;
    }

    @Override
    public DiagHexaResult diagHexa(String internalModel, String familyName, String ecuName, String hexCmd,boolean isFuncAddress) {
        diagHexaResult = new DiagHexaResult();
        String respHexStr = reqResMap.get(hexCmd);
        // Requests starting with "36" get a built reply instead of the map entry: "76" plus the
        // next two hex characters, e.g. "360102AA" gives "7601". Such a request needs at least 4
        // characters or substring throws.
        if(hexCmd.startsWith("36")){
            respHexStr = "76"+hexCmd.substring(2,4);
        }
        if (logger.isInfoEnabled()) {
        	logger.info(ecuName+"-> Req:"+hexCmd + " Resp: "+ respHexStr);
        }
        // With no response, the result keeps its default state: neither result code nor raw bytes
        // are set, unlike diagBytes, which sets -1.
        if (!TextUtils.isEmpty(respHexStr)){
            diagHexaResult.setResult(1);
            diagHexaResult.setRawBytes(HexString.hexToByteArray(respHexStr));
        }
        return diagHexaResult;
    }

    @Override
    public DiagHexaResult diagHexa(String internalModel, String familyName, String ecuName, String hexCmd, boolean isFuncAddress, int timeout) {
    	// The timeout is ignored.
    	return diagHexa(internalModel, familyName, ecuName, hexCmd, isFuncAddress);
    }
    
    @Override
    public void diagHexaNoResp(String internalModel, String familyName, String ecuName, String hexCmd, boolean isFuncAddress) {

    }

    @Override
    public DiagHexaResult diagBytes(String internalModel, String familyName, String ecuName, byte[] bytes, boolean isFuncAddress) {
        // Null bytes become the empty key, which finds a response only if the map holds one under
        // that key. Map keys must match the text bytesToHex produces.
        String reqHexStr = "";
        if (bytes != null){
            reqHexStr = HexString.bytesToHex(bytes);
        }
        if(logger.isTraceEnabled()){
    		logger.trace("SEND-DataTrace12: " + ", internalModel = " + internalModel + ", familyName = " + familyName + ", " 
    					+ "ecuName = " + ecuName + ", isFuncAddress = " + isFuncAddress + ", reqHexCmd = " + reqHexStr);
				}
        if (logger.isInfoEnabled()) {
    		logger.info("ecuName:"+ecuName+" | "+"Req:"+reqHexStr);
    	}
        String respHexStr = reqResMap.get(reqHexStr);
        if(!TextUtils.isEmpty(respHexStr)) {
            diagHexaResult = new DiagHexaResult();
            diagHexaResult.setResult(1);
            diagHexaResult.setRawBytes(HexString.hexToByteArray(respHexStr));
        } else {
            diagHexaResult = new DiagHexaResult();
            // A missing response is marked with result -1 and no raw bytes.
            diagHexaResult.setResult(-1);

        }

        if (logger.isInfoEnabled()) {
    		logger.info("ecuName:"+ecuName+" | "+"Rec: "+diagHexaResult.getMessage());
    	}
        return diagHexaResult;
    }

    @Override
    public void diagBytesNoResp(String internalModel, String familyName, String ecuName, byte[] bytes, boolean isFuncAddress) {

    }

    private boolean checkDiagHexaResult(DiagHexaResult diagHexaResult) {
        return diagHexaResult != null && diagHexaResult.getRawBytes() != null && diagHexaResult.getRawBytes().length > 0;
    }

    private int getRespSidByRespBytes(byte[] respBytes) {
        if (respBytes != null && respBytes.length != 0) {
            return respBytes[0] & 0xff;
        } else {
            return 0;
        }
    }

    private boolean is7FResponse(String reqHexCmd, byte[] respBytes) {
        if (!TextUtils.isEmpty(reqHexCmd) && respBytes != null && respBytes.length >= 3){
            boolean simpleCompare = false;
            byte[] reqBytes = HexString.hexToByteArray(reqHexCmd);
            boolean is7fBody  =  (respBytes[0] & 0xff) == 0x7F;
            boolean reqSidComplRespSid = (reqBytes[0] & 0xff) == (respBytes[1] & 0xff);
            if (is7fBody && reqSidComplRespSid){
                simpleCompare = true;
            }
            return simpleCompare;
        }
        return false;
    }

    @Override
    public void recDiagMsgResponse(int resId, byte[] msg) {

    }

    @Override
    public void actPositive(int sid, int suppressPosRsp, byte[] msg) {

    }

    @Override
    public void actNegative(int sid, int nrc, byte[] msg) {

    }

    @Override
    public void recErrorResponse(int waitMsgSID, String errorString) {

    }

    @Override
    public void init(Application context) {

    }

    @Override
    public String getFirmwareVersion() {
        return "010D";
    }

    @Override
    public int getDiagType() {
        return 100;
    }

    private void initTestXml(Context context,int xmlId){

        // For resource id 2, returns without parsing, so the map stays as it was.
        if (xmlId == 2){
            return;
        }

        try {
            logger.trace("xmlId2: " + xmlId);
            XmlResourceParser parser=context.getResources().getXml(xmlId);
            int eventType=parser.getEventType();
            // fieldName holds the last start tag. requestCmd and responseCmd survive across pairs,
            // so once both are set every later text event stores the current pair. With Request A,
            // Response X, Request B, the map briefly holds B→X until B's own Response text
            // replaces it.
            String fieldName="";
            String requestCmd = "";
            String responseCmd = "";
            while (eventType!= XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        fieldName = parser.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        if("Request".equals(fieldName)) {
                            requestCmd = parser.getText();
                        }else if("Response".equals(fieldName)){
                            responseCmd = parser.getText();
                        }
                        if(!TextUtils.isEmpty(requestCmd) && !TextUtils.isEmpty(responseCmd)){
                            reqResMap.put(requestCmd,responseCmd);
                        }
                        break;
                    default:
                        break;
                }
                eventType=parser.next();
            }
        } catch (XmlPullParserException e) {
        	logger.error(ExceptionTools.getStackTrace(e));
            e.printStackTrace();
        } catch (IOException e) {
        	logger.error(ExceptionTools.getStackTrace(e));
            e.printStackTrace();
        } catch (Exception e){
        	logger.error(ExceptionTools.getStackTrace(e));
            e.printStackTrace();
        }
    }

    @Override
    public void setTestScript(Context context,int xmlId){

        // Parsing runs off the calling thread, so setTestScript returns before the map is filled.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                initTestXml(context,xmlId);
                return null;
            }
        }.execute();
    }
}
