/*
 * Reads ECU information parameters by sending one diagnostic request per distinct service DID
 * string and decoding each reply into the ParameterValue of every parameter grouped under that
 * string. The constructor groups the parameters in first-seen order and creates the single
 * iterator that run walks. Each reply is routed by the group's line, "CAN" or "K", to a parser
 * that rebuilds the key from the reply. Bytes or bits are then cut out at the configured offsets
 * and decoded by parameter type. The listener gets completion after the loop even when an
 * exception occurred, and an error only when nothing was grouped.
 */
package com.bralalor.diag.task;

import android.text.TextUtils;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.baselib.utils.GsonTools;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.db.po.TInfoDid;
import com.bralalor.db.po.TInfoSpec;
import com.bralalor.db.po.TInfoSvc;
import com.bralalor.diag.bean.ParameterValue;
import com.bralalor.diag.bean.ParameterValueType;
import com.bralalor.diag.bo.EcuInfoParameter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MutipleEcuInfoReadTask extends AbstractTask {

    private Logger logger = LogManager.getLogger(MutipleEcuInfoReadTask.class);

    /**
     * This flag is checked only when sendMsgIterator starts, so calling cancel after that does not
     * stop the loop.
     */
    private boolean isCancel;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Keys are the DID strings that are sent to the ECU unchanged. The parsers look up a reply
     * here by rebuilding its key, so a key must match that rebuilt form exactly.
     */
    private Map<String, List<EcuInfoParameter>> ecuInfoParameterMap;
    /**
     * The iterator is created once and consumed by run, so a second run finds no keys left and
     * only reports completion.
     */
    private Iterator<String> didIterator;

    private List<EcuInfoParameter> ecuInfoParameterList;
    private EcuInfoReadListener ecuInfoReadListener;

    public MutipleEcuInfoReadTask(List<EcuInfoParameter> ecuInfoParameterList) {
        this.ecuInfoParameterList = ecuInfoParameterList;
        map2EcuInfoParameter(this.ecuInfoParameterList);
    }

    private void map2EcuInfoParameter(List<EcuInfoParameter> ecuInfoParameterList) {
        ecuInfoParameterMap = new LinkedHashMap<>();
        // A null or empty list leaves didIterator null, and sendMsgIterator reports that as an
        // error.
        if (null == ecuInfoParameterList || ecuInfoParameterList.size() == 0) {
            return;
        }

        List<EcuInfoParameter> ecuInfoParameters;
        for (EcuInfoParameter ecuInfoParameter : ecuInfoParameterList) {
            TInfoSvc tInfoSvc = ecuInfoParameter.gettInfoSvc();
            // Parameters without a service record or DID are dropped and never get a value.
            if (tInfoSvc == null) {
                continue;
            }
            String did = tInfoSvc.getDid();
            if (TextUtils.isEmpty(did)) {
                continue;
            }
            // Parameters that share a DID join one list, so each DID is requested once and a
            // single reply fills every parameter in the list.
            ecuInfoParameters = ecuInfoParameterMap.get(did);
            if (ecuInfoParameters == null) {
                ecuInfoParameters = new ArrayList<>();
            }
            ecuInfoParameters.add(ecuInfoParameter);

            ecuInfoParameterMap.put(did, ecuInfoParameters);
        }
        didIterator = ecuInfoParameterMap.keySet().iterator();
    }

    @Override
    public void run() {
        this.sendMsgIterator();
    }

    public void cancel() {
        isCancel = true;
    }

    private void sendMsgIterator() {

        if (isCancel) {
            logger.trace("is Cancel");
            return;
        }
        // This path returns before the try, so ecuInfoReadComplete is not called here.
        if (null == ecuInfoParameterMap || ecuInfoParameterMap.size() == 0 || null == didIterator) {
            if (ecuInfoReadListener != null)
                ecuInfoReadListener.ecuInfoReadError("ecuInfo is null.");
            logger.trace("ecuInfoParameterMap is null");
            return;
        }
        try {
            while (didIterator.hasNext()) {
                String sidDid = didIterator.next();
                logger.trace("sendMsgIterator send sidDid: " + sidDid);
                DiagHexaResult diagHexaResult = DiagFactory.get().diagHexa("F180",getEcuTableName(sidDid), getEcuTableName(sidDid), sidDid, false);
                // A null or empty reply skips the group, and its parameters keep whatever value
                // they had before.
                if (diagHexaResult == null || diagHexaResult.getRawBytes()==null || diagHexaResult.getRawBytes().length <= 0) {
                    continue;
                }

                String line = getLine(sidDid);
                // Groups whose line is neither "CAN" nor "K" are sent, but their replies are not
                // parsed.
                if ("CAN".equals(line)) {
                    parseUdsMsg(diagHexaResult.getRawBytes());
                } else if ("K".equals(line)) {
                    parseUdsMsgForK(diagHexaResult.getRawBytes());
                }
            }

        } catch (Exception e) {
            // An exception ends the loop, so later groups go unsent, while the finally block still
            // reports completion with the whole list.
            logger.error(e.getMessage());
        } finally {
            if (ecuInfoReadListener != null)
                ecuInfoReadListener.ecuInfoReadComplete(ecuInfoParameterList);
        }
    }

    public void parseUdsMsg(byte[] respByteStr) {
        if (null == respByteStr) {
            logger.error("rec bytes is null");
            return;
        }
        String respUdsHex = HexString.bytesToHex(respByteStr);
        respUdsHex = respUdsHex.toUpperCase();
        logger.trace("respUdsHex: " + respUdsHex);
        if (respUdsHex.startsWith("7F")) {
            logger.error("negative response: " + " respUdsHex|" + respUdsHex);
            return;
        } else if (!respUdsHex.startsWith("62")) {
            logger.error("rec msg is not response of 22");
            return;
        }
        if (respUdsHex.length() < 6) {
            logger.warn("the length of resp is less 3 byte");
            return;
        }

        // The key is rebuilt from the two identifier bytes in upper case. For example, reply
        // "62123441" gives "221234".
        String did = "22" + respUdsHex.substring(2, 6);
        List<EcuInfoParameter> ecuInfoParameters = ecuInfoParameterMap.get(did);
        // 根据did找到EcuInfoParameter
        if (ecuInfoParameters == null) {
            logger.error("have no match EcuInfoParameter by did: did|" + did);
            return;
        }

        for (EcuInfoParameter ecuInfoParameter : ecuInfoParameters) {
            setResp2EcuParameter(ecuInfoParameter, respUdsHex);
            logger.trace("ecuInfo-ecu response: ecuName " + getEcuTableName(did) + " did:" + did);
        }
    }

    public void parseUdsMsgForK(byte[] respByteStr) {
        if (null == respByteStr) {
            logger.error("rec bytes is null");
            return;
        }
        String respUdsHex = HexString.bytesToHex(respByteStr);
        respUdsHex = respUdsHex.toUpperCase();
        logger.trace("respUdsHex: " + respUdsHex);
        if (!respUdsHex.startsWith("5A")) {
            logger.error("rec msg is not response of 1A");
            return;
        }
        // K-line replies need at least two bytes; the second byte forms the key.
        if (respUdsHex.length() < 4) {
            logger.warn("the length of resp is less 3 byte");
            return;
        }

        // Only parameters grouped under "1A" plus the identifier byte receive this reply.
        String did = "1A" + respUdsHex.substring(2, 4);
        List<EcuInfoParameter> ecuInfoParameters = ecuInfoParameterMap.get(did);
        // 根据did找到EcuInfoParameter
        if (ecuInfoParameters == null) {
            logger.error("have no match EcuInfoParameter by did: did|" + did);
            return;
        }

        for (EcuInfoParameter ecuInfoParameter : ecuInfoParameters) {
            setResp2EcuParameter(ecuInfoParameter, respUdsHex);
            logger.trace("ecuInfo-ecu response: ecuName " + getEcuTableName(did) + " did:" + did);
        }
    }

    private void setResp2EcuParameter(EcuInfoParameter ecuInfoParameter, String resp) {
        if (ecuInfoParameter == null) {
            return;
        }
        TInfoDid tInfoDid = ecuInfoParameter.gettInfoDid();
        TInfoSpec tInfoSpec = ecuInfoParameter.gettInfoSpec();
        if (tInfoDid == null || tInfoSpec == null) {
            return;
        }

        // byteStart counts bytes from the start of the whole reply, service byte included. A
        // byteLength of 0 is treated as 1 only for the length check below.
        int byteStart = Integer.parseInt(tInfoDid.getByteStart());
        int byteLength = Integer.parseInt(tInfoDid.getByteLength());
        if (byteLength == 0) {
            byteLength = 1;
        }

        // A reply that is too short still gets a ParameterValue with an empty display value.
        if (resp.length() < 2 * byteStart + 2 * byteLength) {
            ParameterValue parameterValue = new ParameterValue();
            parameterValue.setName(ecuInfoParameter.getParaName());
            parameterValue.setTime(dateFormat.format(new Date()));
            parameterValue.setDispValue("");
            parameterValue.setUnit(tInfoSpec.getParaUnit());
            parameterValue.setMemo(tInfoSpec.getMemo());
            ecuInfoParameter.setParameterValue(parameterValue);

            logger.trace("unparse uds message: " + resp);
            return;
        }

        String subRespCode = subRespCodeByParaDid(resp, tInfoDid);
        ParameterValue parameterValue = parseSubRespCode2ParaValue(subRespCode, tInfoDid, tInfoSpec);

        parameterValue.setName(ecuInfoParameter.getParaName());
        parameterValue.setTime(dateFormat.format(new Date()));
        parameterValue.setUnit(tInfoSpec.getParaUnit());
        parameterValue.setMemo(tInfoSpec.getMemo());
        ecuInfoParameter.setParameterValue(parameterValue);
    }

    private String subRespCodeByParaDid(String diagFeedbackCode, TInfoDid tParaDid) {
        String lastDiagFeedbackCode = "";
        try {
            // Any parse or substring failure, including an empty bit position or bit length, is
            // logged and yields an empty string.
            int byteS = Integer.parseInt(tParaDid.getByteStart());
            int byteC = Integer.parseInt(tParaDid.getByteLength());
            int bitS = Integer.parseInt(tParaDid.getBitPosition());
            int bitC = Integer.parseInt(tParaDid.getBitLength());

            // A bit length that is a multiple of 8, 0 included, copies byteLength whole bytes as
            // hex.
            if (bitC % 8 == 0) {

                lastDiagFeedbackCode = diagFeedbackCode.substring(byteS * 2, byteS * 2 + byteC * 2);
            } else if (bitC < 8) {
                // Bits count from the least significant end: the byte is reversed, bitC bits are
                // taken from bitS, and the result is reversed back. For example, "B4" (10110100)
                // with bitS 2 and bitC 3 gives 101, which is 5.
                String subStr = diagFeedbackCode.substring(byteS * 2, byteS * 2 + 2);
                subStr = HexString.hexStr2BinaryStr(subStr);
                subStr = HexString.reverseBinaryStr(subStr);
                subStr = subStr.substring(bitS, bitS + bitC);
                subStr = HexString.reverseBinaryStr(subStr);
                lastDiagFeedbackCode = HexString.binaryStr2HexStr(subStr);
            } else if (bitC > 8) {
                // Wider unaligned fields read bitC/8 + 1 bytes (12 bits read two bytes) and
                // extract bits the same reversed way.
                String subStr = diagFeedbackCode.substring(byteS * 2, byteS * 2 + (bitC / 8 + 1) * 2);
                subStr = HexString.hexStr2BinaryStr(subStr);
                subStr = HexString.reverseBinaryStr(subStr);
                subStr = subStr.substring(bitS, bitS + bitC);
                subStr = HexString.reverseBinaryStr(subStr);
                lastDiagFeedbackCode = HexString.binaryStr2HexStr(subStr);
            }

        } catch (Exception e) {
            logger.error("RealTimeDisplayUnit: " + ExceptionTools.getStackTrace(e));
        }

        return lastDiagFeedbackCode;
    }

    private ParameterValue parseSubRespCode2ParaValue(String subRespCode, TInfoDid tParaDid, TInfoSpec tParaSpec) {
        ParameterValue parameterValue = new ParameterValue();
        try {
            // TEXTTABLE uses the extracted hex as an integer key into the spec's discrete map and
            // shows "---" when the key is absent.
            if (tParaDid.getParaType().equals("TEXTTABLE")) {
                Map<Integer, String> discretePaese = GsonTools.getIntStrMap(tParaSpec.getDiscretePaese());
                int paraKey = Integer.parseInt(subRespCode, 16);
                if (discretePaese.containsKey(paraKey)) {
                    subRespCode = discretePaese.get(paraKey);
                } else {
                    subRespCode = "---";
                }
                parameterValue.setValueType(ParameterValueType.DISCRETE);
                parameterValue.setDiscreteMapping(discretePaese);
            } else if (tParaDid.getParaType().equals("IDENTICAL")) {
                switch (tParaDid.getValueType()) {
                    case "A_UINT32":
                        // The hex is kept as it is for BCDP encoding or HEX display, and converted
                        // to decimal otherwise.
                        if (tParaDid.getEncodingType().equals("BCDP") || tParaDid.getDisplayType().equals("HEX")) {
                        } else {
                            // Parsing as a long lets FFFFFFFF become 4294967295, a value that
                            // Integer.parseInt would reject.
                            subRespCode = String.valueOf(Long.parseLong(subRespCode, 16));
                        }
                        break;
                    // UTF-8 string and byte-field values stay as hex; any other value type is
                    // converted from hex to ASCII.
                    case "A_UTF8STRING":
                    case "A_BYTEFIELD":
                        break;
                    default:
                        subRespCode = HexString.hexStr2ASCII(subRespCode);
                        break;
                }
                parameterValue.setValueType(ParameterValueType.IDENTICAL);
            } else if (tParaDid.getParaType().equals("LINEAR")) {
                // The value is raw * factor + offset, computed in float. For example, hex "64"
                // (100) with factor 0.5 and offset -40 gives "10.0".
                int num = Integer.parseInt(subRespCode, 16);
                float factor = Float.parseFloat(tParaDid.getFactor());
                int offset = Integer.parseInt(tParaDid.getVoffset());
                subRespCode = String.valueOf(num * factor + offset);
                parameterValue.setValueType(ParameterValueType.NUMERICAL);
            } else {
                // Other types keep the extracted hex as their display value; only BCDP or HEX
                // encoding sets a value type.
                if (tParaDid.getEncodingType().equals("BCDP") || (tParaDid.getEncodingType().equals("HEX"))) {
                    parameterValue.setValueType(ParameterValueType.NUMERICAL);
                } else {
                    logger.warn("RealTimeDisplayUnit -> tParaDid.getParaType(): " + tParaDid.getParaType());
                }
            }
            parameterValue.setDispValue(subRespCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception, dispValue stays unset, and the caller still stores this partial
        // value.
        return parameterValue;
    }

    private String getEcuTableName(String did) {
        // The table name comes from the group's first parameter, or is an empty string for an
        // unknown key; getLine does the same lookup for the line.
        List<EcuInfoParameter> ecuInfoParameterList = ecuInfoParameterMap.get(did);
        if (ecuInfoParameterList != null && ecuInfoParameterList.size() > 0) {
            return ecuInfoParameterList.get(0).getEcuTableName();
        }
        return "";
    }

    private String getLine(String did) {
        List<EcuInfoParameter> ecuInfoParameterList = ecuInfoParameterMap.get(did);
        if (ecuInfoParameterList != null && ecuInfoParameterList.size() > 0) {
            return ecuInfoParameterList.get(0).getLine();
        }
        return "";
    }

    public MutipleEcuInfoReadTask setEcuInfoReadListener(EcuInfoReadListener ecuInfoReadListener) {
        // Returns this so the call can be chained. The listener is read only during
        // sendMsgIterator, so set it before run.
        this.ecuInfoReadListener = ecuInfoReadListener;
        return this;
    }

    public interface EcuInfoReadListener {
        void ecuInfoReadComplete(List<EcuInfoParameter> ecuInfoParameterList);

        void ecuInfoReadError(String errorInfo);
    }
}
