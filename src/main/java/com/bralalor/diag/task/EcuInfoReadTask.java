/*
 * Reads ECU identification and information values and fills the results into the
 * `EcuInfoParameter` objects it was given. The constructor groups the parameters by their request
 * string (`TInfoSvc.getDid`). `run` opens a connection and sends each distinct request once, in
 * order. It reshapes some K-line responses, maps each positive response back to its request key,
 * and extracts one value per parameter using that parameter's byte/bit layout (`TInfoDid`) and
 * conversion rules (`TInfoSpec`). A seed/key security access is inserted before one request on one
 * ECU table. The result or an error goes to the optional `EcuInfoReadListener`.
 */
package com.bralalor.diag.task;

import android.text.TextUtils;

import com.velrezo.baselib.utils.BCD;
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
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuInfoParameter;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.func.SeedKey;
import com.bralalor.diag.helper.DiagConnHelper;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.StringUtils;
import com.bralalor.security.SecurityAccess;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EcuInfoReadTask extends AbstractTask {
    /**
     * 日志
     */
    private Logger logger = LogManager.getLogger(EcuInfoReadTask.class);
    //取消读取
    private boolean isCancel;
    //待读取的ECU参数信息
    private List<EcuInfoParameter> ecuInfoParameterList;
    //按DID组织的ECU参数信息
    private Map<String, List<EcuInfoParameter>> ecuInfoParameterMap;
    //待读取的DID的迭代器
    private Iterator<String> didIterator;

    /**
     * Timestamp pattern applied to every `ParameterValue` this task produces, including the empty
     * ones made for too-short responses.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Builds the request map eagerly, so the DID iterator exists before `run`; a null or empty
     * list leaves the map empty and `run` reports an error instead of reading.
     */
    public EcuInfoReadTask(List<EcuInfoParameter> ecuInfoParameterList) {
        this.ecuInfoParameterList = ecuInfoParameterList;
        map2EcuInfoParameter(ecuInfoParameterList);
    }

    /**
     * Groups parameters that share one request string so each request is sent only once and one
     * response feeds all of them; parameters with no `TInfoSvc` or an empty DID are silently
     * dropped from reading but stay in `ecuInfoParameterList`, so they come back to the listener
     * without a value.
     */
    private void map2EcuInfoParameter(List<EcuInfoParameter> ecuInfoParameterList) {
        // A `LinkedHashMap` keeps keys in order of first appearance, so requests go out in the
        // same order as the input list, e.g. [22F190 A, 22F187 B, 22F190 C] gives 22F190→[A, C]
        // then 22F187→[B].
        ecuInfoParameterMap = new LinkedHashMap<>();
        // Returning here leaves `didIterator` null, which `sendMsgIterator` treats as "nothing to
        // read".
        if (ecuInfoParameterList == null || ecuInfoParameterList.size() == 0) {
            return;
        }

        for (EcuInfoParameter ecuInfoParameter : ecuInfoParameterList) {
            TInfoSvc tInfoSvc = ecuInfoParameter.gettInfoSvc();
            if (tInfoSvc == null) {
                continue;
            }
            String didSid = tInfoSvc.getDid();

            if (TextUtils.isEmpty(didSid)) {
                continue;
            }

            List<EcuInfoParameter> ecuInfoParameters = ecuInfoParameterMap.get(didSid);
            if (ecuInfoParameters == null) {
                ecuInfoParameters = new ArrayList<>();
            }
            ecuInfoParameters.add(ecuInfoParameter);
            ecuInfoParameterMap.put(didSid, ecuInfoParameters);
        }

        // The iterator is created once and consumed by `run`; running the same task again finds no
        // remaining DIDs and just reports completion.
        didIterator = ecuInfoParameterMap.keySet().iterator();
    }

    @Override
    public void run() {
        // Performs the whole read synchronously on the calling thread.
        sendMsgIterator();
    }

    /**
     * Only sets a flag; the loop notices it before the next request, so a request already in
     * flight still completes and is parsed.
     */
    public void cancel() {
        isCancel = true;
    }

    /**
     * 发送消息
     */
    private void sendMsgIterator() {
        // A cancel seen before the try block returns without closing the connection or calling the
        // listener, unlike a cancel during the loop.
        if (isCancel) {
            logger.trace("EcuInfoReadTask is Cancel");
            return;
        }
        // Only the empty-input case produces `ecuInfoReadError`; failures during reading still end
        // in `ecuInfoReadComplete`.
        if (ecuInfoParameterMap == null || ecuInfoParameterMap.size() == 0 || didIterator == null) {
            if (ecuInfoReadListener != null)
                ecuInfoReadListener.ecuInfoReadError("ecuInfo is null.");
            return;
        }
        Ecu ecu = getCurrentEcu();
        try {
            // The `OBD_CAN` table is read without `initConn`, but the finally block still calls
            // `endOfConn` for it.
            if (!"OBD_CAN".equals(ecu.getEcuTableName()))
                DiagConnHelper.initConn("F180", ecu.getEcuTableName(), ecu.getEcuTableName());
            byte[] aRecRawBytes;
            DiagHexaResult result;
            String didSid;
            while (didIterator.hasNext()) {
                // Returning from inside the try still runs the finally block, so a cancel mid-loop
                // closes the connection and reports completion with whatever values were filled so
                // far.
                if (isCancel) {
                    logger.trace("EcuInfoReadTask is Cancel");
                    return;
                }
                didSid = didIterator.next();
                if (logger.isTraceEnabled())
                    logger.trace("sendMsgIterator send sidDid: " + didSid);
                //KBOX_EAE0_CAN读取22F190前先进行安全访问
                if ("KBOX_EAE0_CAN".equals(ecu.getEcuTableName()) && didSid.equals("22F190")) {
                    // Runs the extended session and seed/key exchange right before this one
                    // request; if it fails it only logs, and the read is still sent.
                    securityAccess(getVehicle(), ecu);
                }

                boolean isObd = "OBD_CAN".equals(ecu.getEcuTableName());
                // The last argument tells `diagHexa` whether this is the OBD table; empty or null
                // results are skipped, leaving that DID's parameters without a value.
                result = DiagFactory.get().diagHexa("F180", ecu.getEcuTableName(), ecu.getEcuTableName(), didSid, isObd);
                if (result != null) {
                    aRecRawBytes = result.getRawBytes();
                    if (aRecRawBytes != null && aRecRawBytes.length > 0) {
                        // Must run before `parseUdsMsg`, because it may replace the raw bytes in
                        // `result`, and the re-read via `getRawBytes` picks up the shortened
                        // payload.
                        preProcessingForResp(ecu, didSid, result);
                        parseUdsMsg(didSid, result.getRawBytes());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception aborts the remaining DIDs; the finally block still closes the
            // connection and the listener gets the partially filled list.
            logger.error(e.getMessage());
        } finally {
            DiagConnHelper.endOfConn("F180", ecu.getEcuTableName(), ecu.getEcuTableName());
            //读取完成
            if (ecuInfoReadListener != null) {
                ecuInfoReadListener.ecuInfoReadComplete(ecuInfoParameterList);
            }
        }

    }

    /**
     * Only for K-line ECUs and the requests 0904/0906: it cuts fixed-length responses down to
     * selected fields so later byte offsets line up the same way whichever response length
     * arrived. Responses of other lengths pass through unchanged.
     */
    private void preProcessingForResp(Ecu ecu, String didSid, DiagHexaResult result) {
        String line = ecu.getLine();
        if (!TextUtils.isEmpty(didSid) && "0904".equals(didSid) && !TextUtils.isEmpty(line) && "K".equals(line)) {
            if (result != null && result.getRawBytes() != null && result.getRawBytes().length > 0) {
                String respHex = HexString.bytesToHex(result.getRawBytes());
                // With an 80-hex-char (40-byte) response it keeps chars 0–6, 6–14, 28–36, 50–58
                // and 72–80, giving a 38-char, 19-byte message.
                if (respHex.startsWith("4904") && respHex.length() == 80) {
                    String statusAndBitsMask = respHex.substring(0, 6);
                    String normalVersion = respHex.substring(6, 14);
                    //只保留头部、版本及各故障码状态字段
                    String subDtcBeasStatus = respHex.substring(28, 36);
                    String subDtcOtherStatus = respHex.substring(50, 58);
                    String subDtcAuxStatus = respHex.substring(72, 80);

                    // The result is written to both the raw bytes and the message, so any later
                    // reader of either sees the same shortened data.
                    respHex = statusAndBitsMask + normalVersion + subDtcBeasStatus + subDtcOtherStatus + subDtcAuxStatus;
                    result.setRawBytes(HexString.hexToByteArray(respHex));
                    result.setMessage(respHex);
                } else if (respHex.startsWith("4904") && respHex.length() == 56) {
                    String statusAndBitsMask = respHex.substring(0, 6);
                    String normalVersion = respHex.substring(6, 14);
                    //只保留头部、版本及各故障码状态字段
                    String subDtcBeasStatus = respHex.substring(20, 28);
                    String subDtcOtherStatus = respHex.substring(34, 42);
                    String subDtcAuxStatus = respHex.substring(48, 56);
                    respHex = statusAndBitsMask + normalVersion + subDtcBeasStatus + subDtcOtherStatus + subDtcAuxStatus;
                    result.setRawBytes(HexString.hexToByteArray(respHex));
                    result.setMessage(respHex);
                }
            }
        } else if (!TextUtils.isEmpty(didSid) && "0906".equals(didSid) && !TextUtils.isEmpty(line) && "K".equals(line)) {
            if (result != null && result.getRawBytes() != null && result.getRawBytes().length > 0) {
                String respHex = HexString.bytesToHex(result.getRawBytes());
                // Same 80-char cut as for 0904, keeping the second field under the name
                // `reserved1`.
                if (respHex.startsWith("4906") && respHex.length() == 80) {
                    String statusAndBitsMask = respHex.substring(0, 6);
                    String reserved1 = respHex.substring(6, 14);
                    //只保留头部及各故障码状态字段
                    String subDtcBeasStatus = respHex.substring(28, 36);
                    String subDtcOtherStatus = respHex.substring(50, 58);
                    String subDtcAuxXXyyStatus = respHex.substring(72, 80);
                    respHex = statusAndBitsMask + reserved1 + subDtcBeasStatus + subDtcOtherStatus + subDtcAuxXXyyStatus;
                    result.setRawBytes(HexString.hexToByteArray(respHex));
                    result.setMessage(respHex);
                } else if (respHex.startsWith("4906") && respHex.length() == 36) {
                    String statusAndBitsMask = respHex.substring(0, 6);
                    String reserved1 = respHex.substring(6, 14);
                    //只保留头部及故障码状态字段
                    String subDtcLastStatus = respHex.substring(28, 36);

                    respHex = statusAndBitsMask + reserved1 + subDtcLastStatus;
                    result.setRawBytes(HexString.hexToByteArray(respHex));
                    result.setMessage(respHex);
                }
            }
        }
    }

    /**
     * 1.通过didSid去匹配EcuInfoParameter
     * 2.多个匹配，表示多个参数使用同一个did
     *
     * @param didSid
     * @param rawBytes
     */
    public void parseUdsMsg(String didSid, byte[] rawBytes) {
        // Rebuilds the request key from the response itself, because a positive response carries
        // the service ID plus 0x40 and echoes the identifier. For example, sent 22F190 and
        // received 62F190… gives "22" + substring(2, 6) = "22F190"; sent 0904 and received 4904…
        // gives "09" + "04".
        if (rawBytes == null) {
            logger.error("rec bytes is null");
            return;
        }
        // Upper-casing makes the prefix checks and the map lookup independent of the hex case that
        // `bytesToHex` produces.
        String respUdsHex = HexString.bytesToHex(rawBytes).toUpperCase();
        if (logger.isTraceEnabled())
            logger.trace("respUdsHex: " + respUdsHex);
        //负响应
        if (respUdsHex.startsWith("7F")) {
            // A response starting with 7F is a negative response; no parameter is updated, so its
            // values stay as they were.
            logger.error("negative response: ecu|" + getCurrentEcu().getEcuTableName() + " respUdsHex|" + respUdsHex);
            return;
        } else if (respUdsHex.length() < didSid.length()) {
            // Guards the `substring(2, didSid.length())` calls below against a response shorter
            // than the request.
            logger.warn("the length of resp is less " + didSid.length() + " byte");
            return;

        } else if (respUdsHex.startsWith("62")) {
            if (respUdsHex.length() < 6) {
                logger.warn("the length of resp is less 6 byte");
                return;
            }
            // The length of the sent request decides how many identifier characters are echoed, so
            // a 3-byte request like 22F190 takes 4 characters and a 2-byte one like 0904 takes 2.
            didSid = "22" + respUdsHex.substring(2, didSid.length());
        } else if (respUdsHex.startsWith("5A")) {
            didSid = "1A" + respUdsHex.substring(2, didSid.length());
        } else if (respUdsHex.startsWith("49")) {
            didSid = "09" + respUdsHex.substring(2, didSid.length());
        } else {
            // An unrecognised service makes the key empty, which never matches a map entry, so the
            // response is only logged as unmatched.
            didSid = "";
        }

        List<EcuInfoParameter> ecuInfoParameters = ecuInfoParameterMap.get(didSid);
        if (ecuInfoParameters == null) {
            logger.error("have no match EcuInfoParameter by did: did|" + didSid);
            //未匹配到解析类直接return
            return;
        } else {
            // Every parameter that shares this request is filled from the same full response; each
            // one then picks its own bytes.
            for (EcuInfoParameter ecuInfoParameter : ecuInfoParameters) {
                setResp2EcuParameter(ecuInfoParameter, respUdsHex);
                logger.trace("ecuInfo-ecu response: ecuName " + getCurrentEcu().getEcuTableName() + " did:" + didSid);
            }
        }
    }

    /**
     * A variant that matches only 5A responses and uses "5A" plus the second response byte as the
     * key, e.g. 5A9B… gives "5A9B", instead of converting back to the request prefix as
     * `parseUdsMsg` does.
     */
    public void parseUdsMsgForK(byte[] rawBytes) {
        if (rawBytes == null) {
            logger.error("rec bytes is null");
            return;
        }
        String respUdsHex = HexString.bytesToHex(rawBytes).toUpperCase();
        if (logger.isTraceEnabled())
            logger.trace("respUdsHex: " + respUdsHex);

        // Any response not starting with 5A is rejected here before the length check.
        if (!respUdsHex.startsWith("5A")) {
            logger.error("rec msg is not response of 1A");
            return;
        } else if (respUdsHex.length() < 4) {
            logger.warn("the length of resp is less 3 byte");
            return;
        }
        String didSid = "5A" + respUdsHex.substring(2, 4);

        List<EcuInfoParameter> ecuInfoParameters = ecuInfoParameterMap.get(didSid);
        if (ecuInfoParameters == null) {
            logger.error("have no match EcuInfoParameter by did: did|" + didSid);
            //未匹配到解析类直接return
            return;
        } else {
            for (EcuInfoParameter ecuInfoParameter : ecuInfoParameters) {
                setResp2EcuParameter(ecuInfoParameter, respUdsHex);
                logger.trace("ecuInfo-ecu response: ecuName " + getCurrentEcu().getEcuTableName() + " did:" + didSid);
            }
        }

    }

    /**
     * 1.提取DID相应字节位的16进制字符串
     * 2.提取DID相应字节位的实际值
     * <p>
     * 3.最后将数据封装为ParameterValue，赋给相应EcuInfoParameter.parameterValue
     *
     * @param ecuInfoParameter
     * @param respUdsHex
     */
    private void setResp2EcuParameter(EcuInfoParameter ecuInfoParameter, String respUdsHex) {
        // Parameters without a DID layout or spec are left untouched rather than given an empty
        // value.
        if (ecuInfoParameter == null) return;

        TInfoSvc tInfoSvc = ecuInfoParameter.gettInfoSvc();
        TInfoDid tInfoDid = ecuInfoParameter.gettInfoDid();
        TInfoSpec tInfoSpec = ecuInfoParameter.gettInfoSpec();
        if (tInfoDid == null || tInfoSpec == null) return;
        // Offsets are counted in bytes from the start of the whole response including the service
        // ID; `parseInt` throws on a non-numeric value, and nothing here catches it, so the
        // exception propagates up to `sendMsgIterator`'s handler.
        int startByteLength = Integer.parseInt(tInfoDid.getByteStart());//参数所在报文中的起始字节位
        int byteLength = Integer.parseInt(tInfoDid.getByteLength());//参数所占报文中的字节长度
        // Treating 0 as 1 keeps the length check meaningful for bit-level parameters whose byte
        // length is stored as 0.
        byteLength = byteLength == 0 ? 1 : byteLength;//字节长度为0时按1字节计
        // Example: byteStart 3 and byteLength 2 need at least (3+2)×2 = 10 hex chars; a shorter
        // response yields a value with an empty display string instead of a substring exception.
        if (respUdsHex.length() < (startByteLength * 2) + (byteLength) * 2) {
            ParameterValue parameterValue = new ParameterValue();
            parameterValue.setName(ecuInfoParameter.getParaName());
            parameterValue.setTime(dateFormat.format(new Date()));
            parameterValue.setDispValue("");
            parameterValue.setUnit(tInfoSpec.getParaUnit());
            parameterValue.setMemo(tInfoSpec.getMemo());
            ecuInfoParameter.setParameterValue(parameterValue);
            if (logger.isTraceEnabled())
                logger.trace("unparse uds message: " + respUdsHex);
            return;
        }
        String subRespCode;
        // For the listed requests the value runs from byteStart to the end of the response, so
        // variable-length strings are not cut to the configured byte length.
        if (isNotCareByteLengthDid(tInfoSvc)) {
            subRespCode = subRespCodeNotCareByteLength(respUdsHex, tInfoDid);
        } else {
            subRespCode = subRespCodeByParaDid(respUdsHex, tInfoDid);
        }
        //解析得到的实际值
        ParameterValue parameterValue = parseSubRespCode2ParaValue(subRespCode, tInfoDid, tInfoSpec);

        // Name, time, unit and memo are set even when parsing failed inside
        // `parseSubRespCode2ParaValue`, so the parameter always gets a value object.
        parameterValue.setName(ecuInfoParameter.getParaName());
        parameterValue.setTime(dateFormat.format(new Date()));
        parameterValue.setUnit(tInfoSpec.getParaUnit());
        parameterValue.setMemo(tInfoSpec.getMemo());
        ecuInfoParameter.setParameterValue(parameterValue);
    }

    /**
     * 判断是否为“2个字节的SID+。。。。。要取到后面所有字节”
     *
     * @param tInfoSvc
     * @return
     */
    private boolean isNotCareByteLengthDid(TInfoSvc tInfoSvc) {
        // Membership is decided by an exact match of the request string against a fixed set of six
        // entries.
        if (tInfoSvc == null || TextUtils.isEmpty(tInfoSvc.getDid())) {
            return false;
        }
        String didSid = tInfoSvc.getDid();
        if ("22F18A".equals(didSid) || "22F187".equals(didSid)
                || "22F197".equals(didSid) || "22F193".equals(didSid)
                || "22F195".equals(didSid) || "0906".equals(didSid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从total UDS hex message中抽取出该参数对应的字节，并存到一个String变量中
     * <p>
     * 1.先判断bitLength是否为8的整数倍（字节），若是，则字节长度为byteLength*2（16进制表示）
     * 2.若bitLength小于8，则取一个字节中的若干位
     * 3.若bitLength大于8，则取多个字节中的若干位
     *
     * @param respUdsHex
     * @param tInfoDid
     * @return
     */
    private String subRespCodeByParaDid(String respUdsHex, TInfoDid tInfoDid) {
        // Returns "" when parsing or substring fails, so the caller then converts an empty string
        // and usually ends in that method's exception handler.
        String subRespCode = "";
        try {
            int startByteLength = Integer.parseInt(tInfoDid.getByteStart());//参数所在报文中的起始字节位
            int byteLength = Integer.parseInt(tInfoDid.getByteLength());//参数所占报文中的字节长度
            int bitPosition = Integer.parseInt(tInfoDid.getBitPosition());//参数位起始位
            int bitPositionLength = Integer.parseInt(tInfoDid.getBitLength());//参数位长
            // Whole-byte fields use byteLength, not bitLength, to size the slice; a bitLength of 0
            // also takes this path.
            if (bitPositionLength % 8 == 0) {
                subRespCode = respUdsHex.substring(startByteLength * 2, (startByteLength + byteLength) * 2);
            } else {
                if (bitPositionLength < 8) {//某个字节的几个bit
                    // A field shorter than 8 bits is assumed to lie inside the single byte at
                    // byteStart.
                    subRespCode = respUdsHex.substring(startByteLength * 2, startByteLength * 2 + 2);//只会有一个字节
                    subRespCode = HexString.hexStr2BinaryStr(subRespCode);
                    subRespCode = HexString.reverseBinaryStr(subRespCode);//二进制翻转
                    // Reversing first lets `bitPosition` count from the right-hand end of the
                    // binary string. For the binary string 10110100, reversed 00101101, position 2
                    // and length 3 take "101", which is reversed back to "101" and becomes hex
                    // "5".
                    subRespCode = subRespCode.substring(bitPosition, bitPosition + bitPositionLength);
                    subRespCode = HexString.reverseBinaryStr(subRespCode);//二进制翻转回来
                    subRespCode = HexString.binaryStr2HexStr(subRespCode);//二进制转为16进制
                } else if (bitPositionLength > 8) {//几个完全的字节 + 一个字节的几个bit
                    // Takes bitLength/8 + 1 bytes, e.g. a 12-bit field reads 2 bytes (4 hex chars)
                    // before the same reverse–slice–reverse step.
                    subRespCode = respUdsHex.substring(startByteLength * 2, startByteLength * 2 + ((bitPositionLength / 8) + 1) * 2);
                    subRespCode = HexString.hexStr2BinaryStr(subRespCode);
                    subRespCode = HexString.reverseBinaryStr(subRespCode);//二进制翻转
                    subRespCode = subRespCode.substring(bitPosition, bitPosition + bitPositionLength);
                    subRespCode = HexString.reverseBinaryStr(subRespCode);//二进制翻转回来
                    subRespCode = HexString.binaryStr2HexStr(subRespCode);//二进制转为16进制
                }
            }
        } catch (Exception e) {
            logger.error("RealTimeDisplayUnit: " + ExceptionTools.getStackTrace(e));
        }
        // Any exception, such as a slice running past the response end, is logged and leaves the
        // earlier value of `subRespCode`, usually "".
        return subRespCode;
    }

    /**
     * Used for the open-ended requests chosen by `isNotCareByteLengthDid`; a byteStart past the
     * response end throws inside the try and yields "".
     */
    private String subRespCodeNotCareByteLength(String respUdsHex, TInfoDid tInfoDid) {
        String subRespCode = "";
        try {
            int startByteLength = Integer.parseInt(tInfoDid.getByteStart());//参数所在报文中的起始字节位
            // Example: response 62F18A41424344 with byteStart 3 takes "41424344".
            subRespCode = respUdsHex.substring(startByteLength * 2);
        } catch (Exception e) {
            logger.error("EcuInfoReadTask: " + ExceptionTools.getStackTrace(e));
        }
        return subRespCode;
    }

    /**
     * 实际解析
     *
     * @param subRespCode
     * @param tInfoDid
     * @param tInfoSpec
     * @return
     */
    private ParameterValue parseSubRespCode2ParaValue(String subRespCode, TInfoDid tInfoDid, TInfoSpec tInfoSpec) {
        // The branch is chosen by `paraType` first; `encodingType` is consulted only when
        // `paraType` is none of TEXTTABLE, IDENTICAL or LINEAR.
        ParameterValue parameterValue = new ParameterValue();
        try {
            if (tInfoDid.getParaType().equals("TEXTTABLE")) {//离散值
                Map<Integer, String> discreteMap = GsonTools.getIntStrMap(tInfoSpec.getDiscretePaese());
                //找到对应的字符——映射的key为HEX，此处已转为int
                int int102str = Integer.parseInt(subRespCode, 16);
                if (discreteMap.containsKey(int102str)) {
                    subRespCode = discreteMap.get(int102str);
                } else {
                    // An unmapped raw value is shown as hex with a 0x prefix, e.g. "0x0A", and
                    // still goes through localisation below.
                    subRespCode = "0x" + subRespCode;
                }
                // Both mapped text and the fallback are passed through the tester presenter's
                // localisation before display.
                subRespCode = getDiagTesterAppP().getLocalValue(subRespCode);
                parameterValue.setValueType(ParameterValueType.DISCRETE);
                parameterValue.setDiscreteMapping(discreteMap);
            } else if (tInfoDid.getParaType().equals("IDENTICAL")) {//不用变换，只需根据displayType显示HEX还是DEC
                switch (tInfoDid.getValueType()) {
                    case "A_BYTEFIELD"://BCD
                        // A_BYTEFIELD slices are shown as their BCD decoding via `BCD.decode`
                        // rather than as ASCII.
                        subRespCode = BCD.decode(HexString.hexToByteArray(subRespCode)).toString();
                        break;
                    case "A_UTF8STRING":
                        break;
                    case "A_UINT32":
                        // Example: "0000012C" with a DEC display becomes "300"; `Long.parseLong`
                        // keeps values above the signed int range positive.
                        if (!tInfoDid.getEncodingType().equals("BCDP") && !tInfoDid.getDisplayType().equals("HEX")) {//DEC
                            // Shown in decimal unless the encoding is BCDP or the display is HEX.
                            subRespCode = String.valueOf(Long.parseLong(subRespCode, 16));
                        }
                        break;
                    default:
                        // Every other value type is treated as hex-encoded text, e.g. "414243"
                        // becomes "ABC".
                        subRespCode = HexString.hexStr2ASCII(subRespCode);
                        break;
                }
                parameterValue.setValueType(ParameterValueType.IDENTICAL);
            } else if (tInfoDid.getParaType().equals("LINEAR")) {//16进制转为10进制，再根据（10进制值*factor + offset）计算出最终值
                // Example: raw "0A" with factor 0.5 and offset -40 gives 10 × 0.5 + (-40) = -35.0;
                // the result is a float string, and the offset must be an integer string.
                subRespCode = String.valueOf((Integer.parseInt(subRespCode, 16) * Float.parseFloat(tInfoDid.getFactor()) + (Integer.parseInt(tInfoDid.getVoffset()))));
                parameterValue.setValueType(ParameterValueType.NUMERICAL);
            } else if (tInfoDid.getEncodingType().equals("BCDP") || tInfoDid.getEncodingType().equals("HEX")) {
                parameterValue.setValueType(ParameterValueType.NUMERICAL);
            } else {
                logger.warn("RealTimeDisplayUnit -> tParaDid.getParaType(): " + tInfoDid.getParaType());
            }
            // Set only when no exception occurred; on a parse failure the caught exception is
            // printed and the value object is returned without a display value.
            parameterValue.setDispValue(subRespCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parameterValue;
    }

    //安全访问：请求种子并发送密钥
    private void securityAccess(Vehicle vehicle, Ecu ecu) {
        // Order is fixed: session change 1003, seed request 2701, then key 2702 built from that
        // seed. Each step's failure ends the exchange quietly, and exceptions are only logged, so
        // the caller never learns whether access was granted.
        try {
            String response;
            int dataRecLength;

            //进入扩展会话
            DiagHexaResult result = DiagFactory.get().diagHexa(vehicle.getInternalModel(), ecu.getEcuTableName(), ecu.getEcuTableName(), "1003", false);
            // The session response is only measured; its content does not stop the seed request.
            if (result != null) {
                dataRecLength = result.getRawBytes() != null ? result.getRawBytes().length : 0;
            }
            //请求种子
            DiagHexaResult result2 = DiagFactory.get().diagHexa(vehicle.getInternalModel(), ecu.getEcuTableName(), ecu.getEcuTableName(), "2701", false);
            // The seed response must begin with the positive response that
            // `StringUtils.getUdsPosResponse` builds for 2701, otherwise no key is sent.
            response = result2.getMessage();
            String seedPositiveResponse = StringUtils.getUdsPosResponse("2701");
            if (TextUtils.isEmpty(response) || !response.startsWith(seedPositiveResponse)) return;

            // Drops the first four hex chars (service ID and sub-function) so only the seed bytes
            // remain.
            String seed = response.substring(4);
            // The positive-response prefix is passed on so `SeedKey` can derive the access level
            // from it.
            String key = getKey(vehicle, ecu, seedPositiveResponse, seed);

            //发送密钥
            result2 = DiagFactory.get().diagHexa(vehicle.getInternalModel(), ecu.getEcuTableName(), ecu.getEcuTableName(),
                    "2702" + HexString.fixWithZeroInHigh(8, key), false);
            // The key reply is checked the same way, but a mismatch only returns early, with no
            // other effect.
            response = result2.getMessage();
            String keyPositiveResponse = StringUtils.getUdsPosResponse("2702");
            if (TextUtils.isEmpty(response) || !response.startsWith(keyPositiveResponse)) return;

        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    //通过种子计算密钥
    private String getKey(Vehicle vehicle, Ecu ecu, String sendMsg, String seed) {
        // Chooses the key algorithm. For non-UP6 ECUs it always uses `SeedKey`. For UP6 it uses
        // `SeedKey` only when the model is non-empty and not one of the listed models; an empty
        // model or a listed model uses `SecurityAccess.encipher` on the raw seed bytes.
        String model = vehicle.getModel();
        String overHMI = ecu.getRealName();
        if (!TextUtils.isEmpty(overHMI) && "UP6".equals(overHMI)) {
            int securityAccessLevel;
            if (!TextUtils.isEmpty(model) && (TextUtils.isEmpty(model) || !"700CL".equals(model))
                    && (TextUtils.isEmpty(model) || !"6L30".equals(model))
                    && (TextUtils.isEmpty(model) || !"6L32".equals(model))
                    && (TextUtils.isEmpty(model) || !"TRAIL800".equals(model))
                    && (TextUtils.isEmpty(model) || !"Z10".equals(model))
                    && (TextUtils.isEmpty(model) || !"UFORCE600 (CF600UU)".equals(model))
                    && (TextUtils.isEmpty(model) || !"UFORCE1000 (CF1000UU)".equals(model))
                    && (TextUtils.isEmpty(model) || !"UFORCE1000 (CF1000UTR-3)".equals(model))) {
                // The access level comes from the positive-response prefix passed in as `sendMsg`,
                // not from a fixed constant.
                securityAccessLevel = SeedKey.getSecurityAccessLevel(sendMsg);
                return SeedKey.seedToKey(ecu.getEcuTableName(), ecu.getEcuTableName(), seed, securityAccessLevel, "");
            } else {
                // The seed hex is converted to bytes, enciphered, and turned back into hex for the
                // 2702 request.
                return HexString.bytesToHex(SecurityAccess.encipher(HexString.hexToByteArray(seed)));
            }
        }
        // `ecuTableName` is passed twice, matching the ECU arguments used for the diagnostic calls
        // above.
        return SeedKey.seedToKey(ecu.getEcuTableName(), ecu.getEcuTableName(), seed, SeedKey.getSecurityAccessLevel(sendMsg), "");
    }

    private IDiagTesterAppP getDiagTesterAppP() {
        // Looks up the tester presenter in `PFactory` by class name on each call; it is used only
        // for localising discrete values.
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    protected Ecu getCurrentEcu() {
        // Every call goes through the vehicle, so the ECU is whatever is current at that moment,
        // including in log lines during parsing.
        return getVehicle().getCurrentEcu();
    }

    /**
     * Exactly one of these is called per run that passes the early checks: error for empty input,
     * complete otherwise, even after exceptions or a mid-read cancel.
     */
    public interface EcuInfoReadListener {
        void ecuInfoReadComplete(List<EcuInfoParameter> ecuInfoParameterList);

        void ecuInfoReadError(String desc);
    }

    /**
     * Optional; when null, the task reads silently and results are only visible through the
     * `EcuInfoParameter` objects themselves.
     */
    private EcuInfoReadListener ecuInfoReadListener;

    /**
     * Returns `this` so the listener can be chained onto construction; it must be set before `run`
     * to receive any callback.
     */
    public EcuInfoReadTask setEcuInfoReadListener(EcuInfoReadListener ecuInfoReadListener) {
        this.ecuInfoReadListener = ecuInfoReadListener;
        return this;
    }
}
