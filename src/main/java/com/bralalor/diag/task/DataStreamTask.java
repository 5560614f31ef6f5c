/*
 * Polls an ECU for live data-stream values and decodes them into display values. The constructor
 * or updateEcuParameter looks up the service, DID and spec rows for each parameter. It then groups
 * the parameters by the request hex their service row names. run opens the connection and, on each
 * loop pass, sends one grouped request in round-robin order through sendMsg. sendMsg hands the
 * reply to the UDS or raw CAN parser, and run then calls the listener with the whole parameter
 * list. Decoding cuts each parameter's bytes or bits from the reply and turns them into a
 * text-table, identical or linear value stored on the parameter; cancel ends the loop and run
 * closes the connection in finally.
 */
package com.bralalor.diag.task;

import android.text.TextUtils;

import com.velrezo.baselib.utils.BCD;
import com.velrezo.baselib.utils.CommonTools;
import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.baselib.utils.GsonTools;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.db.SqliteP;
import com.bralalor.db.po.TParaDid;
import com.bralalor.db.po.TParaSpec;
import com.bralalor.db.po.TParaSvc;
import com.bralalor.diag.bean.ParameterValue;
import com.bralalor.diag.bean.ParameterValueType;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuDsParameter;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.helper.DiagConnHelper;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataStreamTask extends AbstractTask {

    private static Logger logger = LogManager.getLogger(DataStreamTask.class);
    /**
     * The same objects are handed to the listener after every request, so the values stored by
     * setResp2EcuParameter reach the listener through this list.
     */
    private List<EcuDsParameter> ecuParameterList;
    /**
     * Maps a request hex string to all parameters served by that request. Insertion order is kept,
     * so the order of the input list fixes the polling order.
     */
    private Map<String, List<EcuDsParameter>> ecuParameterMap;
    private RealTimeDisplayListener realTimeDisplayListener;
    /**
     * A snapshot of the map's keys, read by sendMsg; index is the round-robin cursor into it.
     */
    private String[] ecuDsParamArrays;
    private int index;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Checked both by the loop in run and at the top of sendMsg. run sets it back to true, so
     * calling cancel before run has no effect.
     */
    private boolean running = true;
    private int interval = 2000;

    public DataStreamTask setRealTimeDisplayListener(RealTimeDisplayListener realTimeDisplayListener) {
        this.realTimeDisplayListener = realTimeDisplayListener;
        return this;
    }

    public DataStreamTask(List<EcuDsParameter> ecuParameterList){
        this.ecuParameterList = ecuParameterList;
        map2EcuParameter(ecuParameterList);
    }

    /**
     * Each parameter costs three table queries, and its rows are attached even when it cannot be
     * polled. A parameter with no service row or an empty DID stays in ecuParameterList but is
     * never requested, so its value is never updated. Parameters that share a DID are added to one
     * list and read from a single reply.
     */
    private void map2EcuParameter(List<EcuDsParameter> ecuParameterList){
        ecuParameterMap = new LinkedHashMap<>();
        for (EcuDsParameter dsParameter : ecuParameterList){
            String ecuTableName = dsParameter.getEcuName();
            // 没有CF110的数据流表，需要用CF110-flash的表查询数据，所以特殊对待
            if ("FAI_CR_CF110_CAN".equals(dsParameter.getEcuName())){
                ecuTableName = "FAI_CR_FLASH_CF110_CAN";
            }
            TParaSvc tParaSvc = SqliteP.get().queryParaSvc(ecuTableName, dsParameter.getParaName());
            TParaDid tParaDid = SqliteP.get().queryParaDid(ecuTableName, dsParameter.getParaName());
            TParaSpec tParaSpec = SqliteP.get().queryParaSpec(ecuTableName, dsParameter.getParaName());
            dsParameter.settParaSvc(tParaSvc);
            dsParameter.settParaDid(tParaDid);
            dsParameter.settParaSpec(tParaSpec);
            if (tParaSvc == null)
                continue;
            String didStr = tParaSvc.getDid();
            if (TextUtils.isEmpty(didStr))
                continue;
            List<EcuDsParameter> list = ecuParameterMap.get(didStr);
            if (list == null){
                list = new ArrayList<>();
            }
            list.add(dsParameter);
            ecuParameterMap.put(didStr, list);
        }
        // Resetting the cursor and rebuilding the key array keeps sendMsg in step with the new
        // map; the array is empty when no parameter had a usable DID.
        index = 0;
        ecuDsParamArrays = new String[ecuParameterMap.size()];
        ecuParameterMap.keySet().toArray(ecuDsParamArrays);
    }

    /**
     * Replaces the list and re-runs the lookups and grouping, so polling restarts from the first
     * request.
     */
    public void updateEcuParameter(List<EcuDsParameter> ecuParameterList){
        this.ecuParameterList = ecuParameterList;
        map2EcuParameter(ecuParameterList);
    }

    /**
     * Sends one request per call. With an empty key array it returns at once, and run's loop then
     * goes straight on to the listener call. The cursor wraps to 0 once it passes the end, so
     * three keys are sent in the order 0,1,2,0.
     */
    private void sendMsg(Ecu currentEcu){
        if (!running || ecuDsParamArrays.length == 0)
            return;
        if (index < 0 || index >= ecuDsParamArrays.length)
            index = 0;
        String req = ecuDsParamArrays[index];
        //发送一次消息
        String currentEcuName = currentEcu.getEcuTableName();
        // 没有CF110的数据流表，需要用CF110-flash的表查询数据，所以特殊对待
        if (!TextUtils.isEmpty(currentEcuName)){
            if ("FAI_CR_CF110_CAN".equals(currentEcuName))
                currentEcuName = "FAI_CR_FLASH_CF110_CAN";
        }
        // The per-request connection is opened under the mapped table name, and that same mapped
        // name also chooses the parser below.
        DiagConnHelper.initConnSpecial("F180", currentEcuName, currentEcuName, req);
        DiagHexaResult hexaResult = DiagFactory.get().diagHexa("F180", currentEcuName, currentEcuName, req, false);
        if (hexaResult != null && hexaResult.getRawBytes() != null && hexaResult.getRawBytes().length > 0){
            // Only the flash CF110 table gets its reply as raw CAN frames; every other ECU is
            // parsed as a UDS response.
            if ("FAI_CR_FLASH_CF110_CAN".equals(currentEcuName))
                parseRawCanMsg(req, hexaResult.getRawBytes());
            else
                parseUdsMsg(req, hexaResult.getRawBytes());
        }
        DiagConnHelper.endOfConnSpecial("F180", currentEcu.getEcuTableName(), currentEcu.getEcuTableName(), req);
        // The cursor advances even when the reply was empty or null, so a silent request does not
        // stall the others.
        index++;
    }

    /**
     * Runs until cancel is called or an exception escapes sendMsg. Any such exception ends the
     * loop, is logged, and is sent to the listener as text; the connection is closed in every
     * case.
     */
    @Override
    public void run() {
        running = true;
        // The ECU is read once, so a change of current ECU during polling is not picked up until
        // the next run.
        Ecu ecu = getCurrentEcu();
        try {
            String currentEcuName = ecu.getEcuTableName();
            // 没有CF110的数据流表，需要用CF110-flash的表查询数据，所以特殊对待
            if (!TextUtils.isEmpty(currentEcuName)){
                if ("FAI_CR_CF110_CAN".equals(currentEcuName))
                    currentEcuName = "FAI_CR_FLASH_CF110_CAN";
            }
            DiagConnHelper.initConn("F180", currentEcuName, currentEcuName);
            while (running) {
                sendMsg(ecu);
                if (realTimeDisplayListener != null) {
                    realTimeDisplayListener.ecuParasReadComplete(ecuParameterList);
                }
            }
        } catch (Exception e) {
            logger.error(ExceptionTools.getStackTrace(e));
            if (realTimeDisplayListener != null) {
                realTimeDisplayListener.ecuParasReadError(e.toString());
            }
        }finally {
            DiagConnHelper.endOfConn("F180", ecu.getEcuTableName(), ecu.getEcuTableName());
        }
    }

    /**
     * Only for ABS_CAN, sends the hex request 1003 through the same diagHexa path; any other ECU
     * name sends nothing.
     */
    private void preCmdSend(Ecu ecu){
        String ecuName = ecu.getEcuTableName();
        if (ecuName.equals("ABS_CAN")){
            DiagFactory.get().diagHexa("F180", ecu.getEcuTableName(), ecu.getEcuTableName(), "1003", false);
        }
    }

    /**
     * The counterpart of preCmdSend: only for ABS_CAN, sends the hex request 1001.
     */
    private void sufCmdSend(Ecu ecu){
        String ecuName = ecu.getEcuTableName();
        if (ecuName.equals("ABS_CAN")){
            DiagFactory.get().diagHexa("F180", ecu.getEcuTableName(), ecu.getEcuTableName(), "1001", false);
        }
    }

    /**
     * ecuParasReadComplete fires after each single request with the full list, not just the
     * parameters that request updated. ecuParasReadError fires at most once per run, after the
     * loop has already stopped.
     */
    public interface RealTimeDisplayListener {//接口
        void ecuParasReadComplete(List<EcuDsParameter> paras);
        void ecuParasReadError(String errorMsg);
    }

    /**
     * Rebuilds the map key from the reply's echo of the request. For example, request 22F190 (6
     * chars) with reply 62F190... gives 22 plus chars 2 to 6, F190, which makes 22F190. The whole
     * reply hex, service byte included, is then decoded for each parameter in the group.
     */
    public void parseUdsMsg(String req, byte[] respUDS){
        if (respUDS == null){
            logger.error("uds message is null.");
            return;
        }
        String respUdsHex = HexString.bytesToHex(respUDS).toUpperCase();
        // A negative response updates no parameter, so those parameters keep their previous
        // values.
        if (respUdsHex.startsWith("7F")) {
            logger.error("negative response: ecu|" + getCurrentEcuName() + " respUdsHex|" + respUdsHex);
            return;
        }
        String did = "8112F121A5"; //意义不明的子功能码
        if (respUdsHex.startsWith("62")){
            // The response must be at least as long as the request hex, so that substring(2,
            // req.length()) stays in range. The 62, 5A and 61 branches check this.
            if (respUdsHex.length() < req.length()) {
                logger.warn("the length of resp is less 6 byte");
                return;
            }
            did = "22" + respUdsHex.substring(2, req.length());
        } else if (respUdsHex.startsWith("5A")){
            if (respUdsHex.length() < req.length()) {
                logger.warn("the length of resp is less 6 byte");
                return;
            }
            did = "1A" + respUdsHex.substring(2, req.length());
        } else if (respUdsHex.startsWith("61")){
            if (respUdsHex.length() < req.length()) {
                logger.warn("the length of resp is less 6 byte");
                return;
            }
            did = "21" + respUdsHex.substring(2, req.length());
        } else if (!respUdsHex.startsWith("89") && !respUdsHex.startsWith("8A")){
            did = "";
        }
        List<EcuDsParameter> list = ecuParameterMap.get(did);
        if (list == null){
            logger.error("have no match EcuParameter by did: did|" + did);
            return;
        }
        for (EcuDsParameter dsParameter : list){
            setResp2EcuParameter(dsParameter, respUdsHex);
            if (logger.isTraceEnabled())
                logger.trace("ecuName" + dsParameter.getEcuName() + " req:" + did + " resp:" + respUdsHex);
        }

    }

    /**
     * Splits the reply into 12-byte frames of 24 hex chars. Integer division drops a trailing
     * partial frame, so 50 chars give two frames. In each frame, the first 4 bytes with 22 put in
     * front form the key, and the last 8 bytes are the data, so frame AABBCCDD plus 16 data chars
     * looks up key 22AABBCCDD.
     */
    public void parseRawCanMsg(String req, byte[] respCAN){
        if (respCAN == null){
            logger.error("uds message is null.");
            return;
        }
        String respCANHex = HexString.bytesToHex(respCAN).toUpperCase();
        logger.info("RAW CAN MSG: " + respCANHex);
        List<String> listCANFrames = new ArrayList<>();
        if (!TextUtils.isEmpty(respCANHex)){
            int totalFrame = respCANHex.length() / 24;
            for (int i = 0; i < totalFrame; i++){
                listCANFrames.add(respCANHex.substring(i * 24, i * 24 + 24));
            }
        }

        for (String respCANHexFrame : listCANFrames){
            if (respCANHexFrame.length() != 24)
                continue;
            String did = "22" + respCANHexFrame.substring(0, 8);
            String respUDS = respCANHexFrame.substring(8);
            List<EcuDsParameter> list = ecuParameterMap.get(did);
            if (list == null){
                logger.error("have no match EcuParameter by did: did|" + did);
                continue;
            }
            for (EcuDsParameter dsParameter : list){
                // Here the byte offsets from the DID row count from the first data byte of the
                // frame, whereas in parseUdsMsg they count from the start of the whole reply.
                setResp2EcuParameter(dsParameter, respUDS);
                if (logger.isTraceEnabled())
                    logger.trace("ecuName" + dsParameter.getEcuName() + " req:" + did + " resp:" + respUDS);
            }
        }
    }

    /**
     * Before decoding, checks that the reply reaches the parameter's last byte. A byteLength of 0
     * counts as one byte, so byteStart 3 with byteLength 2 needs at least 10 hex chars (chars 6 to
     * 10). A non-numeric byteStart or byteLength throws out of here and ends run's loop.
     */
    private void setResp2EcuParameter(EcuDsParameter dsParameter, String respUdsHex){
        if (dsParameter == null)
            return;
        TParaDid tParaDid = dsParameter.gettParaDid();
        TParaSpec tParaSpec = dsParameter.gettParaSpec();
        if (tParaDid == null || tParaSpec == null)
            return;
        int byteStart = Integer.parseInt(tParaDid.getByteStart());
        int byteLength = Integer.parseInt(tParaDid.getByteLength());
        // "length of response verification" passed? if not, send error
        int codeBeginAt = byteStart*2;
        int codeEndAt =  codeBeginAt + ((byteLength==0)?1:byteLength) * 2;
        // A reply that is too short gets an empty display value with a fresh time, unit and memo,
        // so the shown value is blanked and does not stay stale.
        if (respUdsHex.length() < codeEndAt){
            ParameterValue parameterValue = new ParameterValue();
            parameterValue.setName(dsParameter.getParaName());
            parameterValue.setTime(dateFormat.format(new Date()));
            parameterValue.setDispValue("");
            parameterValue.setUnit(tParaSpec.getParaUnit());
            parameterValue.setMemo(tParaSpec.getMemo());
            dsParameter.setParameterValue(parameterValue);
            logger.error("resp uds msg's length is not match byteStart,byteLength. respUdsHex:" + respUdsHex);
            return;
        }
        String subRespCode = subRespCodeByParaDid(respUdsHex, tParaDid);
        ParameterValue parameterValue = parseSubRespCode2ParaValue(dsParameter.getEcuName(), subRespCode, tParaDid, tParaSpec);
        parameterValue.setName(dsParameter.getParaName());
        parameterValue.setTime(dateFormat.format(new Date()));
        parameterValue.setUnit(tParaSpec.getParaUnit());
        parameterValue.setMemo(tParaSpec.getMemo());
        dsParameter.setParameterValue(parameterValue);
    }

    /**
     * Returns the hex of the parameter's field, or an empty string if any parse or substring
     * fails. This check covers bits only loosely: setResp2EcuParameter checked the length by
     * byteLength, so bit offsets beyond the reply end up here as an empty string.
     */
    private String subRespCodeByParaDid(String respUdsHex, TParaDid tParaDid){
        String subRespCode = "";
        try {
            int byteStart = Integer.parseInt(tParaDid.getByteStart());
            int byteLength = Integer.parseInt(tParaDid.getByteLength());
            int bitPosition = Integer.parseInt(tParaDid.getBitPosition());
            int bitLength = Integer.parseInt(tParaDid.getBitLength());

            // Whole-byte fields, including bitLength 0, take byteLength bytes. For example,
            // byteStart 3 with byteLength 2 takes substring(6, 10).
            if (bitLength%8 == 0) {
                int codeBeginAt = byteStart * 2;
                int codeEndAt =  codeBeginAt + byteLength * 2;
                subRespCode = respUdsHex.substring(codeBeginAt, codeEndAt);
            } else {
                // Reads one byte and reverses its binary string so that bitPosition counts from
                // the other end. It picks the bits, then reverses them back before turning them
                // into hex. For example, bitPosition 2 with bitLength 3 takes reversed indices 2
                // to 4.
                if (bitLength < 8) {
                    int codeBeginAt = byteStart * 2;
                    int codeEndAt =  codeBeginAt + 2;
                    // get the subcode from hex string
                    subRespCode = respUdsHex.substring(codeBeginAt, codeEndAt);
                    // turn it into its byte binary values
                    subRespCode = HexString.hexStr2BinaryStr(subRespCode);
                    // reverse the order
                    subRespCode = HexString.reverseBinaryStr(subRespCode);
                    // take involved bits
                    subRespCode = subRespCode.substring(bitPosition, bitLength + bitPosition);
                    //revert bit order
                    subRespCode = HexString.reverseBinaryStr(subRespCode);
                    // reconvert to hexas
                    subRespCode = HexString.binaryStr2HexStr(subRespCode);

                } else if (bitLength > 8) {
                    int codeBeginAt = byteStart * 2;
                    // Reads bitLength/8 + 1 bytes, so bitLength 12 reads 2 bytes (4 hex chars)
                    // before the same bit picking as above.
                    int codeEndAt =  codeBeginAt + ((bitLength/8) + 1) * 2;
                    // get the subcode from hex string
                    subRespCode = respUdsHex.substring(codeBeginAt, codeEndAt);
                    // turn it into its byte binary values
                    subRespCode = HexString.hexStr2BinaryStr(subRespCode);
                    // reverse the order
                    subRespCode = HexString.reverseBinaryStr(subRespCode);
                    // take involved bits
                    subRespCode = subRespCode.substring(bitPosition, bitLength + bitPosition);
                    //revert bit order
                    subRespCode = HexString.reverseBinaryStr(subRespCode);
                    // reconvert to hexas
                    subRespCode = HexString.binaryStr2HexStr(subRespCode);
                }

            }
        } catch (Exception e) {
            logger.error("RealTimeDisplayUnit: " + ExceptionTools.getStackTrace(e));
        }
        return subRespCode;
    }


    /**
     * Turns the field hex into display text according to the DID's type. Any exception is only
     * printed, and the value is returned without a display value, because setDispValue is the last
     * step in the try.
     */
    private ParameterValue parseSubRespCode2ParaValue(String ecuName, String subRespCode, TParaDid tParaDid, TParaSpec tParaSpec) {
        ParameterValue parameterValue = new ParameterValue();
        try {
            /*
              3.1/Convert byte order
             */
            if (!TextUtils.isEmpty(subRespCode) && subRespCode.length() > 2) {
                if (!TextUtils.isEmpty(tParaDid.getByteOrder())) {
                    if ("intel".equalsIgnoreCase(tParaDid.getByteOrder())
                            || "lowhigh".equalsIgnoreCase(tParaDid.getByteOrder())) {
                        subRespCode = HexString.reverseHexStr(subRespCode);
                    }
                }
            }
            /*
              3.2/ convert text/linear to numerical/string
             */
            if (tParaDid.getParaType().equals("TEXTTABLE")) {
                // The integer key is the field's numeric value: hex 0A gives code 10. An unmapped
                // code falls back to the key 0x0A. Either key is then passed through the
                // presenter's getLocalValue to get the text shown.
                Map<Integer, String> discretePaeseMap = GsonTools.getIntStrMap(tParaSpec.getDiscretePaese());
                int code = Integer.parseInt(subRespCode, 16);
                String discreteCodeKey = "0x" + subRespCode;
                if (discretePaeseMap.containsKey(code)){
                    discreteCodeKey = discretePaeseMap.get(code);
                }
                subRespCode = getDiagTesterAppP().getLocalValue(discreteCodeKey);
                parameterValue.setValueType(ParameterValueType.DISCRETE);
                parameterValue.setDiscreteMapping(discretePaeseMap);
            } else if (tParaDid.getParaType().equals("IDENTICAL")) {
                switch (tParaDid.getValueType()){
                    case "A_BYTEFIELD":
                        subRespCode = BCD.decode(HexString.hexToByteArray(subRespCode)).toString();
                        break;
                    // BCDP encoding or HEX display keeps the hex unchanged, BIT display gives a
                    // binary string, and any other case gives decimal, so 0100 becomes 256.
                    case "A_UINT32":
                        // displeay as units
                        if (tParaDid.getEncodingType().equals("BCDP")
                                || tParaDid.getDisplayType().equals("HEX")) {
                            break;
                        } else if (tParaDid.getDisplayType().equals("BIT")){
                            subRespCode = HexString.hexStr2BinaryStr(subRespCode);
                        } else {
                            // discard decimal part
                            subRespCode = String.valueOf(Long.parseLong(subRespCode, 16));
                        }
                        break;

                    case "A_UTF8STRING":
                        // kept as hex string
                        break;
                    // Any value type not listed above is read as ASCII text.
                    default:
                        subRespCode = HexString.hexStr2ASCII(subRespCode);
                        break;
                }
                parameterValue.setValueType(ParameterValueType.IDENTICAL);
            } else if (tParaDid.getParaType().equals("LINEAR")) {
                // Parsed as an int, so a field wider than 4 bytes or with the top bit set throws,
                // and the exception is caught below.
                int a = Integer.parseInt(subRespCode, 16);
                Float x = Float.parseFloat(String.valueOf(a));

                /* ---------------  Special solution for CF110   -------------------------------- */
                /* y = 0.0016*x*x + 0.16*x + 27                                                    */
                /* ----------------------------------------------------------------------------- */
                Float y;
                // Pressure value on FAI_CR ECUs uses the quadratic formula in place of factor and
                // offset. For example, a = 100 gives 16 + 16 + 27 = 59.
                if (!TextUtils.isEmpty(ecuName) && ecuName.startsWith("FAI_CR") && !TextUtils.isEmpty(tParaDid.getParaName()) && "Pressure value".equals(tParaDid.getParaName())) {
                    String sr = String.valueOf(a * a * 0.0016 + a * 0.16 + 27.0);
                    y = Float.parseFloat(sr);
                } else {
                        /*
                        Note: there are cases where DEFAULT_FACTOR is not int!!!!
                         */
                    String f = !TextUtils.isEmpty(tParaDid.getFactor()) ? tParaDid.getFactor() : "1";
                    //默认偏移量为0
                    String o = !TextUtils.isEmpty(tParaDid.getvOffset()) ? tParaDid.getvOffset() : "0";
                    // With factor 0.5 and offset -40, raw 200 gives 60. A missing factor or offset
                    // defaults to 1 or 0.
                    y = x * Float.parseFloat(f) + Float.parseFloat(o);
                }

                /*
                   Apply the precision to the output value
                 */
                int precision = Integer.parseInt(TextUtils.isEmpty(tParaDid.getPrecision()) ? "0" : tParaDid.getPrecision());
                StringBuilder precisionSb = new StringBuilder();
                // A precision of 2 builds the pattern 0.00, so 60 becomes 60.00. With precision 0,
                // only engine speed is rounded to a whole number; other values go through
                // CommonTools.subZeroAndDot.
                if (precision > 0) {
                    for (int ii=1; ii<=precision; ii++) {
                        precisionSb.append("0");
                    }
                    subRespCode = new DecimalFormat("0." + precisionSb  ).format(y);
                } else {
                    if (isIntValue(ecuName, tParaDid)) {
                        subRespCode = String.valueOf(Math.round(y));
                    } else {
                        subRespCode = CommonTools.subZeroAndDot(String.valueOf(y));
                    }
                }
                parameterValue.setValueType(ParameterValueType.NUMERICAL);
                parameterValue.setMin(tParaDid.getMin());
                parameterValue.setMax(tParaDid.getMax());
            } else if (tParaDid.getEncodingType().equals("BCDP")
                    || tParaDid.getEncodingType().equals("HEX")) {
                parameterValue.setValueType(ParameterValueType.NUMERICAL);
            } else {
                // An unknown type is only logged; the field hex is still set as the display value,
                // but no value type is set.
                logger.warn("RealTimeDisplayUnit -> tParaDid.getParaType(): " + tParaDid.getParaType());
            }

            parameterValue.setDispValue(subRespCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameterValue;
    }

    /**
     * ecuName is not used; the result is true only when the trimmed parameter name is exactly
     * engine speed.
     */
    private boolean isIntValue(String ecuName, TParaDid did_table) {
        return did_table != null && !TextUtils.isEmpty(did_table.getParaName()) && "engine speed".equals(did_table.getParaName().trim());
    }

    private IDiagTesterAppP getDiagTesterAppP() {
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    /**
     * Used only for the negative-response log; it returns an empty string when there is no current
     * vehicle or ECU.
     */
    private String getCurrentEcuName() {
        Vehicle vehicle = getIDiagTesterAppP().getCurrentVehicle();
        if (vehicle == null)
            return "";
        Ecu ecu = vehicle.getCurrentEcu();
        if (ecu == null)
            return "";
        return ecu.getEcuTableName();
    }

    /**
     * Only clears the flag. A request already in flight finishes, and run then leaves its loop and
     * closes the connection.
     */
    public void cancel(){
        running = false;
    }

    public boolean isRunning(){
        return running;
    }

    /**
     * Taken from the task's vehicle; run calls it once at start.
     */
    protected Ecu getCurrentEcu() {
        return getVehicle().getCurrentEcu();
    }
}
