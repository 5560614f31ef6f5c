/*
 * Reads the freeze-frame (snapshot) data stored for one trouble code and turns it into labelled
 * values with units. run() loads the ECU's service rows and builds a map from each request command
 * to the parameter rows that one response answers. It then walks the map's keys, sends each
 * request through DiagFactory, and parses each non-empty response into SnapshotParam entries on a
 * shared list. ECU tables matching one of seven fixed markers use the DID unchanged as the request
 * and read parameters at fixed offsets. All other tables splice the DTC code into the DID and find
 * parameters just after the echoed identifier.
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
import com.bralalor.db.po.TFreezeFrameDid;
import com.bralalor.db.po.TFreezeFrameSpec;
import com.bralalor.db.po.TFreezeFrameSvc;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.DtcInfo;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.SnapshotParam;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.StringResource;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FreezeFrameReadTask extends AbstractTask {
    private Logger logger = LogManager.getLogger(FreezeFrameReadTask.class);
    /**
     * Set by cancel() and checked only before each request is sent, so a request already in
     * progress still completes and is parsed.
     */
    private boolean isCancel;

    private FreezeFrameReadListener freezeFrameReadListener;
    private String internalModel;
    private DtcInfo dtcInfo;
    // 请求命令和快照参数对应Map，请求命令为key，快照参数为value
    private Map<String, List<TFreezeFrameDid>> reqCmd2FreezeFrameParamsMap;
    /**
     * Iterates the keys of reqCmd2FreezeFrameParamsMap and is assigned only by the two
     * map-building methods, so one of them must run before sendMsgIterator(). Requests go out in
     * HashMap key order, not in service-table order.
     */
    private Iterator<String> didIterator;
    /**
     * The parse methods read this field to pick the matching parameter list, so it must hold the
     * command whose response is being parsed.
     */
    private String currentSidDid;// 记录当前的调试版请求指令
    /**
     * Filled lazily by getTFreezeFrameDid() and then reused. run() only uses it to check that the
     * ECU has any parameter rows.
     */
    private List<TFreezeFrameDid> tFreezeFrameDidList;// 存放 TFreezeFrameDid表的List

    /**
     * Results from every parsed response are appended here, and the same list is handed to the
     * listener when run() ends.
     */
    private List<SnapshotParam> snapshotParamList;

    public FreezeFrameReadTask(String internalModel, DtcInfo dtcInfo) {
        this.internalModel = internalModel;
        this.dtcInfo = dtcInfo;
        this.reqCmd2FreezeFrameParamsMap = new HashMap<>();
        this.snapshotParamList = new ArrayList<>();
    }

    @Override
    public void run() {
        // A null DtcInfo also ends up here, because getEcu() returns null in that case. Early-exit
        // errors only call freezeFrameReadError, never freezeFrameReadComplete.
        if (null == getEcu()) {
            dispatchErrorMsg(StringResource.get().getString(R.string.error_ecu_null));
            return;
        }

        if (null == getTFreezeFrameDid() || 0 == getTFreezeFrameDid().size()) {
            dispatchErrorMsg(StringResource.get().getString(R.string.error_table_ffdid_null));
            return;
        }

        try {
            // The marker match here uses contains, while the parser choice in sendMsgIterator uses
            // exact equality. Both lists must be kept in step when an ECU is added.
            if (getEcu().getEcuTableName().contains("US6_K")
                    || getEcu().getEcuTableName().contains("MSE3_K")
                    || getEcu().getEcuTableName().contains("MSE6_K")
                    || getEcu().getEcuTableName().contains("EPS_K")
                    || getEcu().getEcuTableName().contains("EPS8_K")
                    || getEcu().getEcuTableName().contains("DELPHI_K")
                    || getEcu().getEcuTableName().contains("ABS_K")) {
                setFFReqcmd2FreezeFrameParamsMapForK(reqCmd2FreezeFrameParamsMap, getTFreezeFrameSvc());
            } else {
                setFFReqcmd2FreezeFrameParamsMap(reqCmd2FreezeFrameParamsMap, getTFreezeFrameSvc());
            }
            logger.trace("reqCmd2FreezeFrameParamsMap: " + reqCmd2FreezeFrameParamsMap);
            // 发送诊断命令
            sendMsgIterator();
        } catch (Exception e) {
            // Any exception from parsing numeric table fields or the response ends all remaining
            // requests. The finally block still reports whatever was collected, which is an empty
            // list if the map build failed.
            if (null != dtcInfo) {
                logger.error("DtcInfo: " + dtcInfo.toString());
            }
            logger.error(ExceptionTools.getStackTrace(e));
        } finally {
            if (freezeFrameReadListener != null) {
                freezeFrameReadListener.freezeFrameReadComplete(snapshotParamList);
            }
        }
    }

    public void cancel() {
        this.isCancel = true;
    }

    /**
     * 发送该模块诊断命令 F180+DID
     */
    private void sendMsgIterator() {
        // Responses that are null or empty are skipped silently, so a request that gets no answer
        // adds no entries and raises no error.
        while (didIterator.hasNext()) {
            if (isCancel) {
                logger.trace("FreezeFrameReadTask is Cancel");
                return;
            }

            currentSidDid = didIterator.next();// 获取下一条调试版请求指令
            if (logger.isTraceEnabled()) {
                logger.trace("sendMsgIterator send sidDid: " + currentSidDid);
            }

            DiagHexaResult result = DiagFactory.get().diagHexa("F180", getEcu().getEcuTableName(), getEcu().getEcuTableName(), currentSidDid, false);
            if (null == result || null == result.getRawBytes() || result.getRawBytes().length <= 0) {
                continue;
            }

            // 解析UDS的message
            if (getEcu().getEcuTableName().equals("US6_K")
                    || getEcu().getEcuTableName().equals("MSE3_K")
                    || getEcu().getEcuTableName().equals("MSE6_K")
                    || getEcu().getEcuTableName().equals("EPS_K")
                    || getEcu().getEcuTableName().equals("EPS8_K")
                    || getEcu().getEcuTableName().equals("DELPHI_K")
                    || getEcu().getEcuTableName().equals("ABS_K")) {
                parseUdsMsgForK(result.getRawBytes());
            } else {
                parseUdsMsg(result.getRawBytes());
            }
        }
    }

    /**
     * Accepts only a response whose hex starts with 5904, the UDS positive reply to service 19
     * sub-function 04. A 7F negative response is logged and dropped.
     */
    public void parseUdsMsg(byte[] rawBytes) {
        if (null == rawBytes) {
            logger.error("rec bytes is null");
            return;
        }
        String respUdsHex = HexString.bytesToHex(rawBytes).toUpperCase();
        if (logger.isTraceEnabled()) {
            logger.trace("respUdsHex: " + respUdsHex);
        }
        if (respUdsHex.startsWith("7F")) {// 否定响应
            logger.error("negative response: ecu|" + getEcu().getEcuTableName() + " respUdsHex|" + respUdsHex);
            return;
        }
        if (!respUdsHex.startsWith("5904")) {
            logger.error("rec msg is not response of 19");
            return;
        }
        parseUds(rawBytes, getDtcCode(), currentSidDid);
    }

    /**
     * K-type responses get no prefix check here. The check for a leading 61 happens in
     * parseUdsForK.
     */
    public void parseUdsMsgForK(byte[] rawBytes) {
        if (null == rawBytes) {
            logger.error("rec bytes is null");
            return;
        }
        parseUdsForK(rawBytes, currentSidDid);
    }

    /**
     * 获取对应的服务与最后 Did 参数
     *
     * @param reqCmd2FreezeFrameParamsMap
     */
    private void setFFReqcmd2FreezeFrameParamsMap(Map<String, List<TFreezeFrameDid>> reqCmd2FreezeFrameParamsMap, List<TFreezeFrameSvc> smSvcList) {
        // Each service row names one parameter. Rows whose trimmed name has no TFreezeFrameDid
        // entry are skipped with a warning rather than failing the whole read.
        for (TFreezeFrameSvc smSvc : smSvcList) {
            String common_name = smSvc.getParaName();
            if (!TextUtils.isEmpty(common_name)) {
                common_name = common_name.trim();
            }
            TFreezeFrameDid tFreezeFrameDid = getSqliteP().queryTFreezeFrameDid(getEcu().getEcuTableName(), common_name);
            if (null == tFreezeFrameDid) {
                logger.warn("No TFreezeFrameDid: EcuTableName:" + getEcu().getEcuTableName() + " getParaName:" + smSvc.getParaName());
                continue;
            }

            String did = smSvc.getDid();
            int start = Integer.parseInt(smSvc.getDtcFieldStartByte());
            int end = Integer.parseInt(smSvc.getDtcFieldByteLength());
            // Start and length are byte counts, so they are doubled for hex characters. For
            // example, DID 190400000001 with start 2 and length 3 has characters 4 to 10 replaced
            // by DTC C12345, giving 1904C1234501.
            String reqCmd = new StringBuilder(did).replace(start * 2, (start + end) * 2, getDtcCode()).toString();
            // Rows that produce the same command share one list, so a single request and response
            // feed several parameters.
            if (reqCmd2FreezeFrameParamsMap.containsKey(reqCmd)) {
                reqCmd2FreezeFrameParamsMap.get(reqCmd).add(tFreezeFrameDid);
            } else {
                List<TFreezeFrameDid> list = new ArrayList<>();
                list.add(tFreezeFrameDid);
                reqCmd2FreezeFrameParamsMap.put(reqCmd, list);
            }
        }
        didIterator = reqCmd2FreezeFrameParamsMap.keySet().iterator();
    }

    private void setFFReqcmd2FreezeFrameParamsMapForK(Map<String, List<TFreezeFrameDid>> reqCmd2FreezeFrameParamsMap, List<TFreezeFrameSvc> smSvcList) {
        for (TFreezeFrameSvc smSvc : smSvcList) {
            String common_name = smSvc.getParaName();
            if (!TextUtils.isEmpty(common_name)) {
                common_name = common_name.trim();
            }
            TFreezeFrameDid tFreezeFrameDid = getSqliteP().queryTFreezeFrameDid(getEcu().getEcuTableName(), common_name);
            if (null == tFreezeFrameDid) {
                logger.warn("No TFreezeFrameDid: EcuTableName:" + getEcu().getEcuTableName() + " getParaName:" + smSvc.getParaName());
                continue;
            }
            // The K variant sends the DID exactly as stored and does not insert the DTC code.
            String reqCmd = smSvc.getDid();
            if (reqCmd2FreezeFrameParamsMap.containsKey(reqCmd)) {
                reqCmd2FreezeFrameParamsMap.get(reqCmd).add(tFreezeFrameDid);
            } else {
                List<TFreezeFrameDid> list = new ArrayList<>();
                list.add(tFreezeFrameDid);
                reqCmd2FreezeFrameParamsMap.put(reqCmd, list);
            }
        }
        didIterator = reqCmd2FreezeFrameParamsMap.keySet().iterator();
    }

    /**
     * 解析UDS结果
     *
     * @param data
     */
    private void parseUds(byte[] data, String matchDtcCode, String sidDid) {
        // The response needs at least seven bytes, and a DTC code must be present. Otherwise
        // nothing is added.
        if (null == data
                || data.length <= 6
                || TextUtils.isEmpty(matchDtcCode)) {
            return;
        }
        // 判断是否当前消息要求的故障码进行解析
        String head = HexString.bytesToHex(Arrays.copyOfRange(data, 0, 5));
        String headSidStr = head.substring(0, 2);
        // The first response byte is turned back into the request SID by subtracting 0x40, as UDS
        // positive responses add it. For example, 59 04 C1 23 45 becomes identifier 1904C12345,
        // which must prefix the pending command 1904C1234501.
        int headSidInteger = Integer.parseInt(headSidStr, 16) - 64;
        String repIdntfr = Integer.toHexString(headSidInteger) + head.substring(2);
        if (!sidDid.startsWith(repIdntfr)) {
            return;
        }

        List<TFreezeFrameDid> list = reqCmd2FreezeFrameParamsMap.get(sidDid);
        if (null == list) {
            return;
        }

        // 解析UDS的 Message，该 msg 是ecu对19请求的回复
        parseFreezeFrame(data, list);
    }

    /**
     * Requires more than three bytes and a first byte of 61 before looking up the parameter list
     * for the current command.
     */
    private void parseUdsForK(byte[] data, String sidDid) {
        if (null != data && data.length > 3) {
            // 判断是否当前消息要求的数据块进行解析
            String dispatch = HexString.bytesToHex(data);
            if (!dispatch.startsWith("61")) {
                logger.trace("uds is not start with 61.");
                return;
            }

            List<TFreezeFrameDid> list = reqCmd2FreezeFrameParamsMap.get(sidDid);
            if (null == list) {
                return;
            }

            parseFreezeFrameForK(data, list);
        } else {
            logger.trace("uds is less 3 byte.");
        }
    }

    /**
     * 解析快照请求后得到的报文
     *
     * @param msg
     * @param freezeFrameParams
     */
    private void parseFreezeFrame(byte[] msg, List<TFreezeFrameDid> freezeFrameParams) {
        // Each parameter is decoded from the same response. Parameters with no TFreezeFrameSpec
        // row are left out, so the result can hold fewer entries than were configured.
        for (TFreezeFrameDid freezeFrameParam : freezeFrameParams) {
            String udsMsg = HexString.bytesToHex(msg);
            String paramRawValue = getFFParamRawValue(freezeFrameParam, udsMsg);
            if (logger.isTraceEnabled()) {
                logger.trace("paramRawValue:" + paramRawValue);
            }
            TFreezeFrameSpec tFreezeFrameSpec = getSqliteP().queryTFreezeFrameSpec(getEcu().getEcuTableName(), freezeFrameParam.getParaName());
            if (null == tFreezeFrameSpec) {
                continue;
            }
            String unit = tFreezeFrameSpec.getParaUnit();
            String paramParsedValue = getFFParamParsedValue(freezeFrameParam, tFreezeFrameSpec, paramRawValue);
            SnapshotParam snapshotParam = new SnapshotParam();
            snapshotParam.setLabel(getDiagTesterAppP().getLocalValue(freezeFrameParam.getParaName()));
            snapshotParam.setValue(paramParsedValue);
            snapshotParam.setValueUnit(unit);
            snapshotParam.setValueRaw(paramRawValue);
            snapshotParamList.add(snapshotParam);
        }
    }

    /**
     * Same as parseFreezeFrame, except that raw values are read at fixed byte offsets from the
     * start of the response.
     */
    private void parseFreezeFrameForK(byte[] msg, List<TFreezeFrameDid> freezeFrameParams) {
        for (TFreezeFrameDid freezeFrameParam : freezeFrameParams) {
            String udsMsg = HexString.bytesToHex(msg);
            String paramRawValue = getFFParamRawValueForK(freezeFrameParam, udsMsg);
            if (logger.isTraceEnabled()) {
                logger.trace("paramRawValue:" + paramRawValue);
            }
            TFreezeFrameSpec tFreezeFrameSpec = getSqliteP().queryTFreezeFrameSpec(getEcu().getEcuTableName(), freezeFrameParam.getParaName());
            if (null == tFreezeFrameSpec) {
                continue;
            }
            String unit = tFreezeFrameSpec.getParaUnit();
            String paramParsedValue = getFFParamParsedValue(freezeFrameParam, tFreezeFrameSpec, paramRawValue);
            SnapshotParam snapshotParam = new SnapshotParam();
            snapshotParam.setLabel(getDiagTesterAppP().getLocalValue(freezeFrameParam.getParaName()));
            snapshotParam.setValue(paramParsedValue);
            snapshotParam.setValueUnit(unit);
            snapshotParam.setValueRaw(paramRawValue);
            snapshotParamList.add(snapshotParam);
        }
    }

    /**
     * 获取快照参数原始值
     *
     * @param tFreezeFrameDid
     * @param udsResp
     * @return
     */
    private String getFFParamRawValue(TFreezeFrameDid tFreezeFrameDid, String udsResp) {
        String paramRawValue = "";
        // All four positions come from string columns, so a non-numeric entry throws
        // NumberFormatException, which ends the task's remaining requests.
        int ffParamByteStart = Integer.parseInt(tFreezeFrameDid.getByteStart());
        int ffParamByteLength = Integer.parseInt(tFreezeFrameDid.getByteLength());
        int ffParamBitPosition = Integer.parseInt(tFreezeFrameDid.getBitPosition());
        int ffParamBitLength = Integer.parseInt(tFreezeFrameDid.getBitLength());

        String reqCmd = tFreezeFrameDid.getDid();
        // Parameter offsets count from the first byte after the echoed DID in the response. For
        // example, a 4-character DID found at character 14 gives byte 9, and byteStart 1 reads
        // from byte 10.
        int ffParamPos = udsResp.indexOf(reqCmd);
        int ParamBytePos = ffParamPos + reqCmd.length();
        int ffParamByteStartPos = ffParamByteStart + ParamBytePos / 2;
        // Whole-byte fields, including bit length 0, are copied as byteLength bytes of hex. Other
        // lengths take one byte (below 8 bits) or bitLength/8+1 bytes (above 8), then extract the
        // bits.
        if (ffParamBitLength % 8 == 0) {// 可整字节读取
            paramRawValue = udsResp.substring(ffParamByteStartPos * 2, (ffParamByteStartPos + ffParamByteLength) * 2);
        } else if (ffParamBitLength < 8) {
            paramRawValue = udsResp.substring(ffParamByteStartPos * 2, (ffParamByteStartPos + 1) * 2);// 先截取完整字节
            try {
                paramRawValue = HexString.hexStr2BinaryStr(paramRawValue);// 16转2进制
                // Reversing the bits makes index 0 the least significant bit, so bitPosition
                // counts from the low end. For example, if byte B4 is written as 10110100,
                // position 2 and length 3 give 101, which is 5.
                paramRawValue = HexString.reverseBinaryStr(paramRawValue);
                paramRawValue = paramRawValue.substring(ffParamBitPosition, ffParamBitPosition + ffParamBitLength);// 再截取要取的几位
                paramRawValue = HexString.reverseBinaryStr(paramRawValue);// 最后再逆序一把
                // Every type is returned as a hex string, which LINEAR fields use for the
                // factor/offset calculation.
                paramRawValue = HexString.binaryStr2HexStr(paramRawValue);// 二进制转16进制 用于计算
            } catch (Exception e) {
                // A failed bit conversion is only printed. The method then returns whatever
                // partial string it had reached, which may be the unconverted hex or the binary
                // text.
                e.printStackTrace();
            }
        } else if (ffParamBitLength > 8) {
            // A 12-bit field reads 12/8+1 = 2 bytes before the bits are cut out. Bit lengths that
            // are multiples of 8 never reach this branch.
            paramRawValue = udsResp.substring(ffParamByteStartPos * 2, (ffParamByteStartPos + ffParamBitLength / 8 + 1) * 2);// 先截取完整字节
            try {
                paramRawValue = HexString.hexStr2BinaryStr(paramRawValue);// 16转2进制
                paramRawValue = HexString.reverseBinaryStr(paramRawValue);
                paramRawValue = paramRawValue.substring(ffParamBitPosition, ffParamBitPosition + ffParamBitLength);// 再截取要取的几位
                paramRawValue = HexString.reverseBinaryStr(paramRawValue);// 最后再逆序一把
                paramRawValue = HexString.binaryStr2HexStr(paramRawValue);// 二进制转16进制 用于计算
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return paramRawValue;
    }

    private String getFFParamRawValueForK(TFreezeFrameDid tFreezeFrameDid, String udsResp) {
        String paramRawValue = "";
        // Offsets here are absolute byte positions in the whole response, counting the leading 61
        // as byte 0. For example, byteStart 2 and byteLength 2 read hex characters 4 to 8.
        int ffParamByteStart = Integer.parseInt(tFreezeFrameDid.getByteStart());
        int ffParamByteLength = Integer.parseInt(tFreezeFrameDid.getByteLength());
        int ffParamBitPosition = Integer.parseInt(tFreezeFrameDid.getBitPosition());
        int ffParamBitLength = Integer.parseInt(tFreezeFrameDid.getBitLength());

        if (ffParamBitLength % 8 == 0) {// 可整字节读取
            paramRawValue = udsResp.substring(ffParamByteStart * 2, (ffParamByteStart + ffParamByteLength) * 2);
        } else if (ffParamBitLength < 8) {
            // Bit extraction works the same way as in getFFParamRawValue, only without the shift
            // past an echoed DID.
            paramRawValue = udsResp.substring(ffParamByteStart * 2, (ffParamByteStart + 1) * 2);// 先截取完整字节
            try {
                paramRawValue = HexString.hexStr2BinaryStr(paramRawValue);// 16转2进制
                paramRawValue = HexString.reverseBinaryStr(paramRawValue);
                paramRawValue = paramRawValue.substring(ffParamBitPosition, ffParamBitPosition + ffParamBitLength);// 再截取要取的几位
                paramRawValue = HexString.reverseBinaryStr(paramRawValue);// 最后再逆序一把
                paramRawValue = HexString.binaryStr2HexStr(paramRawValue);// 二进制转16进制 用于计算
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ffParamBitLength > 8) {
            paramRawValue = udsResp.substring(ffParamByteStart * 2, (ffParamByteStart + ffParamBitLength / 8 + 1) * 2);// 先截取完整字节
            try {
                paramRawValue = HexString.hexStr2BinaryStr(paramRawValue);// 16转2进制
                paramRawValue = HexString.reverseBinaryStr(paramRawValue);
                paramRawValue = paramRawValue.substring(ffParamBitPosition, ffParamBitPosition + ffParamBitLength);// 再截取要取的几位
                paramRawValue = HexString.reverseBinaryStr(paramRawValue);// 最后再逆序一把
                paramRawValue = HexString.binaryStr2HexStr(paramRawValue);// 二进制转16进制 用于计算
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return paramRawValue;
    }

    /**
     * 计算公式获取快照参数解析值
     *
     * @param tFreezeFrameDid
     * @param tFreezeFrameSpec
     * @param paramRawValue
     * @return
     */
    private String getFFParamParsedValue(TFreezeFrameDid tFreezeFrameDid, TFreezeFrameSpec tFreezeFrameSpec, String paramRawValue) {
        String paramParsedValue = "";
        // An empty factor or offset counts as 0, so a LINEAR field with no factor always yields
        // just the offset.
        BigDecimal Factor = new BigDecimal(TextUtils.isEmpty(tFreezeFrameDid.getFactor()) ? "0" : tFreezeFrameDid.getFactor());
        BigDecimal Voffset = new BigDecimal(TextUtils.isEmpty(tFreezeFrameDid.getVoffset()) ? "0" : tFreezeFrameDid.getVoffset());
        String paramType = tFreezeFrameDid.getParaType();
        // TEXTTABLE converts the raw hex to a decimal key, for example 03 to 3, and looks it up in
        // the JSON map. An unmatched key shows the number itself. Either result goes through the
        // localisation lookup.
        if (paramType.equals("TEXTTABLE")) {
            paramRawValue = String.valueOf(Integer.parseInt(paramRawValue, 16));
            Map discretePaeseMap = GsonTools.getMap(tFreezeFrameSpec.getDiscretePaese());
            if (null != discretePaeseMap && discretePaeseMap.containsKey(paramRawValue)) {
                paramParsedValue = (String) discretePaeseMap.get(paramRawValue);
            } else {
                paramParsedValue = paramRawValue;
            }
            paramParsedValue = getDiagTesterAppP().getLocalValue(paramParsedValue);
        } else if (paramType.equals("IDENTICAL")) {
            // IDENTICAL shows BCD or HEX-display fields as raw hex and A_UINT32 as an unsigned
            // decimal. Any other value type except byte fields and UTF-8 strings is decoded from
            // hex to ASCII.
            if (tFreezeFrameDid.getEncodingType().equals("BCDP")
                    || tFreezeFrameDid.getDisplayType().equals("HEX")) {
                paramParsedValue = paramRawValue;// 填充原始值
            } else if (tFreezeFrameDid.getValueType().equals("A_UINT32")) {
                paramParsedValue = String.valueOf(Long.parseLong(paramRawValue, 16));
            } else if (!tFreezeFrameDid.getValueType().equals("A_BYTEFIELD")
                    && !tFreezeFrameDid.getValueType().equals("A_UTF8STRING")) {
                paramParsedValue = HexString.hexStr2ASCII(paramRawValue);// 填充原始值的上一level的字符串值
            } else {
                paramParsedValue = paramRawValue;// 填充原始值
            }
        } else {// LINEAR
            if (tFreezeFrameDid.getEncodingType().equals("BCDP")
                    || tFreezeFrameDid.getDisplayType().equals("HEX")) {
                paramParsedValue = paramRawValue;// 填充原始值
            } else {
                TextUtils.isEmpty(paramRawValue);
                Long didValue = 0L;
                // Value types other than A_UINT32, and A_INT32 values with other digit lengths,
                // keep didValue at 0, so the result is just the offset.
                if (tFreezeFrameDid.getValueType().equals("A_UINT32")) {
                    // Parsed as a long, so raw values above 7FFFFFFF stay unsigned.
                    didValue = Long.parseLong(paramRawValue, 16);
                } else if (tFreezeFrameDid.getValueType().equals("A_INT32")
                        && (paramRawValue.length() == 4 || paramRawValue.length() == 8 || paramRawValue.length() == 2)) {// A_INT32下有5杆数据常常是 4,8位,有时候怎么1个字节的也解析错误，填充0端
                    // The int cast gives a negative number only for 8-digit values, for example
                    // FFFFFF9C becomes -100. For 2 and 4 digits, FF9C stays 65436.
                    didValue = (long) (int) Long.parseLong(paramRawValue, 16);
                }

                // The result is value times factor plus offset. For example, raw 0FA0 (4000) with
                // factor 0.25 and offset -40 gives 960.
                BigDecimal mathValue = BigDecimal.valueOf(didValue.doubleValue()).multiply(Factor).add(Voffset);
                // 截取小数点后的精度位数
                int precisionDec = Integer.parseInt(TextUtils.isEmpty(tFreezeFrameDid.getPrecision()) ? "0" : tFreezeFrameDid.getPrecision());
                StringBuilder df_sb = new StringBuilder();
                // A precision of 2 builds the pattern 0.00, so 960 is shown as 960.00. A precision
                // of 0 truncates toward zero through longValue, so 960.75 is shown as 960.
                if (precisionDec > 0) {
                    for (int i = 1; i <= precisionDec; i++) {
                        df_sb.append("0");
                    }
                    DecimalFormat df = new DecimalFormat("0." + df_sb);
                    paramParsedValue = df.format(mathValue);
                } else {
                    paramParsedValue = String.valueOf(mathValue.longValue());
                }
            }
        }


        return paramParsedValue;
    }

    private IDiagTesterAppP getDiagTesterAppP() {
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    private Ecu getEcu() {
        // A null DtcInfo gives a null ECU, and run() reports that as its first error.
        return null == dtcInfo ? null : dtcInfo.getEcu();
    }

    /**
     * An empty code makes parseUds drop every response.
     */
    private String getDtcCode() {
        return null == dtcInfo ? "" : dtcInfo.getDtcCode();
    }

    private List<TFreezeFrameSvc> getTFreezeFrameSvc() {
        // Returns null without an ECU. The map builders iterate this list without a null check.
        return null == getEcu() ? null : getSqliteP().queryTFreezeFrameSvcList(getEcu().getEcuTableName());
    }

    private List<TFreezeFrameDid> getTFreezeFrameDid() {
        // Queried once per task and cached after that. It assumes getEcu() is non-null, which
        // run() checks before the first call.
        if (null == tFreezeFrameDidList) {
            tFreezeFrameDidList = getSqliteP().queryTFreezeFrameDidList(getEcu().getEcuTableName());
        }
        return tFreezeFrameDidList;
    }

    private void dispatchErrorMsg(String msg) {
        if (freezeFrameReadListener != null) {
            freezeFrameReadListener.freezeFrameReadError(msg);
        }
    }

    /**
     * Returns this for chaining. It must be set before run(), or errors and results are not
     * delivered.
     */
    public FreezeFrameReadTask setFreezeFrameReadListener(FreezeFrameReadListener freezeFrameReadListener) {
        this.freezeFrameReadListener = freezeFrameReadListener;
        return this;
    }

    /**
     * freezeFrameReadError is called only for the two early checks in run().
     * freezeFrameReadComplete is called whenever run() gets past them, even after an exception.
     */
    public interface FreezeFrameReadListener {
        void freezeFrameReadError(String msg);

        void freezeFrameReadComplete(List<SnapshotParam> snapshotParamList);
    }
}
