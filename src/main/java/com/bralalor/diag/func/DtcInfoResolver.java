/*
 * Turns raw diagnostic trouble code bytes into readable results in two ways. The load path keeps
 * one 4-byte record in instance fields, so loadRawDtc must run before getDtcCode, getDtcStatus,
 * getDtcStatusName, getDtcDspName or getDtcDefine, and those read whatever the last load left. The
 * parse path splits a whole response into fixed-size records laid out by a TDtcDid, looks each
 * code up through SqliteP and writes the resulting DTC list into the given Ecu. Both paths take
 * names and definitions from the database row for the code, falling back to the code or an empty
 * string.
 */
package com.bralalor.diag.func;

import android.text.TextUtils;

import com.velrezo.baselib.utils.HexString;
import com.velrezo.baselib.utils.SwapCode;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.db.ISqliteP;
import com.bralalor.db.SqliteP;
import com.bralalor.db.po.TDtc;
import com.bralalor.db.po.TDtcDid;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.DTC;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.utils.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 故障解析
 */

public class DtcInfoResolver implements IDtcInfoResolver {
    private static Logger logger = LogManager.getLogger(DtcInfoResolver.class);
    /**
     * Holds a record only when it passed checkValid; otherwise it is null, and the getters return
     * their fallback values.
     */
    private byte[] rawDtcBytes;
    private Ecu ecu;
    private String internalModel;

    /**
     * A status is current when (status & current_mask) == current_value and history when (status &
     * history_mask) == history_value; with these values status 9 is current (9 & 9 = 9), status 8
     * is history (8 & 9 = 8), and status 1 is neither (1 & 9 = 1).
     */
    private int current_mask = 9;
    private int current_value = 9;
    private int history_mask = 9;
    private int history_value = 8;


    @Override
    public void loadRawDtc(String internalModel, Ecu ecu, byte[] rawDtcBytes) {
        // Clearing first means an invalid load leaves nothing from an earlier call, so the getters
        // return "" or -1 instead of stale data.
        reset();

        if (checkValid(rawDtcBytes)) {
            this.rawDtcBytes = rawDtcBytes;
            this.internalModel = internalModel;
            this.ecu = ecu;
        } else {
            logger.warn("DtcInfoResolver.loadRawDtc: load invalid rawDtcBytes.");
        }
    }

    public void reset() {
        rawDtcBytes = null;
        ecu = null;
        internalModel = null;
    }

    private boolean checkValid(byte[] rawDtcBytes) {
        // Only exactly four bytes are accepted: three code bytes followed by one status byte.
        return !(rawDtcBytes == null || rawDtcBytes.length != 4);
    }

    @Override
    public String getDtcCode() {
        if (checkValid(rawDtcBytes)) {
            // The code is the hex text of bytes 0 to 2; the status byte is left out.
            return HexString.bytesToHex(Arrays.copyOfRange(rawDtcBytes, 0, 3));
        }

        return "";
    }

    @Override
    public int getDtcStatus() {
        if (checkValid(rawDtcBytes)) {
            // The single status byte is turned into hex text and parsed back as a base-16 number.
            return Integer.parseInt(HexString.bytesToHex(Arrays.copyOfRange(rawDtcBytes, 3, rawDtcBytes.length)), 16);
        }

        return -1;
    }

    @Override
    public String getDtcStatusName() {
        String statusName;

        // Current is tested before history; the -1 from an empty resolver matches neither pair and
        // gives an empty name.
        if (getDtcStatus() != -1 && (getDtcStatus() & current_mask) == current_value) {
            statusName = StringResource.get().getString(R.string.current_dtc);
        } else if (getDtcStatus() != -1 && (getDtcStatus() & history_mask) == history_value) {
            statusName = StringResource.get().getString(R.string.history_dtc);
        } else {
            statusName = "";
        }

        return statusName;
    }

    @Override
    public String getDtcDspName() {
        String dspName;
        // This lookup uses ecu.getName(), while the parse methods use getEcuTableName(); without a
        // row that has a display name, the result falls back to the code itself.
        TDtc po = getSqliteP().queryDtcByDtcCode(ecu.getName(), getDtcCode());
        String dtcCode = getDtcCode();

        if (po != null && !TextUtils.isEmpty(po.getDspName())) {
            dspName = po.getDspName();
        } else {
            dspName = dtcCode;
        }
        return dspName;
    }

    @Override
    public void parseDtc(byte[] byteArray, Ecu ecu, TDtcDid did) {
        List<DTC> dtcList = new ArrayList<DTC>();

        // Input shorter than five bytes replaces the Ecu's list with an empty one.
        if (byteArray.length < 5) {
            ecu.setDtcList(dtcList);
            return;
        }

        int byteStart = getDtcByteStart(did);
        // A null did or blank start offset returns without touching the Ecu, so its earlier DTC
        // list stays in place; a non-numeric offset throws NumberFormatException out of this
        // method.
        if (byteStart == -1) {
            return;
        }

        // 有效DTC信息从dtc实际序号起始位置
        byteArray = Arrays.copyOfRange(byteArray, byteStart, byteArray.length);

        int dtcByteLength = getDtcByteLength(did);
        if (dtcByteLength == -1) {
            return;
        }

        // 注意：有些车系是没有状态字节，若没有取到状态字节，则不算是一个非法数据
        int statusByteLength = getDtcStatusLength(did);
        if (statusByteLength == -1) {
            return;
        }

        int totalLength = dtcByteLength + statusByteLength;

        // 异常处理
        if (byteArray.length % totalLength != 0) {
            // Trailing bytes that cannot fill a whole record are dropped. For example, 10 bytes
            // with 3 code bytes and 1 status byte keep 10 / 4 * 4 = 8 bytes, which is two records.
            byteArray = Arrays.copyOfRange(byteArray, 0, byteArray.length / totalLength * totalLength);
        }

        for (int i = 0; i < byteArray.length; i += totalLength) {
            // A record that throws is skipped without logging, and the loop goes on with the next
            // record.
            try {
                DTC dtc = new DTC();
                byte[] raw = Arrays.copyOfRange(byteArray, i, i + totalLength);

                // 有些电子模块的DTC是低字节在前，需要转换一下
                raw = sortDtcByteOrder(ecu, raw);

                dtc.setRaw(raw);
                byte[] code = Arrays.copyOfRange(raw, 0, dtcByteLength);
                byte[] status = Arrays.copyOfRange(raw, dtcByteLength, raw.length);
                // The lookup key is the hex text of the code bytes after any reordering, searched
                // in the Ecu's table name.
                TDtc po = getSqliteP().queryDtcByDtcCode(ecu.getEcuTableName(), HexString.bytesToHex(code));

                dtc.setDtcCode(HexString.bytesToHex(code));
                String dspName = (po != null && !TextUtils.isEmpty(po.getDspName())) ? po.getDspName() : "";
                dtc.setDspName(dspName);

                // The label takes the row's dtcName only when the row has a non-empty display
                // name; otherwise both the name and the label stay "".
                String dspLabel = (po != null && !TextUtils.isEmpty(po.getDspName())) ? po.getDtcName() : "";
                // The status is stored as the decimal text of the integer SwapCode.bytesToInt
                // builds from the status bytes.
                String stauts = String.valueOf(SwapCode.bytesToInt(status));
                dtc.setDtcStatus(stauts);
                dtc.setDspLabel(dspLabel);
                dtcList.add(dtc);

                logger.trace("dtcResolver: " + dtc.toString());
            } catch (Exception e) {
            }
        }
        ecu.setDtcList(dtcList);
    }

    /**
     * 有些电子模块的DTC是低字节在前，需要转换一下
     *
     * @param ecu
     * @param byteArray
     * @return
     */
    private byte[] sortDtcByteOrder(Ecu ecu, byte[] byteArray) {
        // Only for the DELPHI_K table, every byte but the last is reversed and the last byte stays
        // put, so [A, B, C, S] becomes [C, B, A, S]. Other tables and records shorter than three
        // bytes come back as the same array.
        String ecuTableName = ecu.getEcuTableName();
        if (!TextUtils.isEmpty(ecuTableName)) {
            if ("DELPHI_K".equals(ecuTableName)) {
                if (byteArray != null && byteArray.length >= 3) {
                    byte[] newByte = new byte[byteArray.length];
                    for (int i = 0; i < byteArray.length - 1; i++) {
                        newByte[i] = byteArray[byteArray.length - 2 - i];
                    }

                    newByte[byteArray.length - 1] = byteArray[byteArray.length - 1];
                    return newByte;
                }
            }
        }
        return byteArray;
    }

    @Override
    public void parseDtcForEps(byte[] byteArray, Ecu ecu, TDtcDid did) {
        List<DTC> dtcList = new ArrayList<DTC>();

        // Unlike parseDtc, two bytes are enough, no start offset is cut off, and a failing record
        // is logged rather than skipped silently.
        if (byteArray.length < 2) {
            ecu.setDtcList(dtcList);
            return;
        }

        int dtcByteLength = getDtcByteLength(did);
        if (dtcByteLength == -1) {
            return;
        }

        int statusByteLength = getDtcStatusLength(did);
        if (statusByteLength == -1) {
            return;
        }

        int totalLength = dtcByteLength + statusByteLength;
        // 异常处理
        if (byteArray.length % totalLength != 0) {
            byteArray = Arrays.copyOfRange(byteArray, 0, byteArray.length / totalLength * totalLength);
        }

        for (int i = 0; i < byteArray.length; i += totalLength) {
            try {
                DTC dtc = new DTC();
                byte[] raw = Arrays.copyOfRange(byteArray, i, i + totalLength);
                dtc.setRaw(raw);
                byte[] code = Arrays.copyOfRange(raw, 0, dtcByteLength);
                byte[] status = Arrays.copyOfRange(raw, dtcByteLength, raw.length);
                TDtc po = getSqliteP().queryDtcByDtcCode(ecu.getEcuTableName(), HexString.bytesToHex(code));

                dtc.setDtcCode(HexString.bytesToHex(code));
                String dspName = (po != null && !TextUtils.isEmpty(po.getDspName())) ? po.getDspName() : "";
                dtc.setDspName(dspName);

                String dspLabel = (po != null && !TextUtils.isEmpty(po.getDspName())) ? po.getDtcName() : "";
                // With a status length of zero, the status is left unset instead of being built
                // from an empty array.
                if (status != null && status.length > 0) {
                    dtc.setDtcStatus(String.valueOf(SwapCode.bytesToInt(status)));
                }
                dtc.setDspLabel(dspLabel);
                dtcList.add(dtc);

                logger.trace("dtcResolver: " + dtc.toString());
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
        ecu.setDtcList(dtcList);
    }

    @Override
    public void parseDtcForK(byte[] byteArray, Ecu ecu, TDtcDid did) {
        List<DTC> dtcList = new ArrayList<DTC>();

        // This works the same way as parseDtc, except that no DELPHI_K byte reordering is applied.
        if (byteArray.length < 5) {
            ecu.setDtcList(dtcList);
            return;
        }

        int byteStart = getDtcByteStart(did);
        if (byteStart == -1) {
            return;
        }

        // 有效DTC信息从dtc实际序号起始位置
        byteArray = Arrays.copyOfRange(byteArray, byteStart, byteArray.length);

        int dtcByteLength = getDtcByteLength(did);
        if (dtcByteLength == -1) {
            return;
        }

        // 注意：有些车系是没有状态字节，若没有取到状态字节，则不算是一个非法数据
        int statusByteLength = getDtcStatusLength(did);
        if (statusByteLength == -1) {
            return;
        }

        int totalLength = dtcByteLength + statusByteLength;
        // 异常处理
        if (byteArray.length % totalLength != 0) {
            byteArray = Arrays.copyOfRange(byteArray, 0, byteArray.length / totalLength * totalLength);
        }

        for (int i = 0; i < byteArray.length; i += totalLength) {
            try {
                DTC dtc = new DTC();
                byte[] raw = Arrays.copyOfRange(byteArray, i, i + totalLength);
                dtc.setRaw(raw);
                byte[] code = Arrays.copyOfRange(raw, 0, dtcByteLength);
                byte[] status = Arrays.copyOfRange(raw, dtcByteLength, raw.length);
                TDtc po = getSqliteP().queryDtcByDtcCode(ecu.getEcuTableName(), HexString.bytesToHex(code));

                dtc.setDtcCode(HexString.bytesToHex(code));
                String dspName = (po != null && !TextUtils.isEmpty(po.getDspName())) ? po.getDspName() : "";
                dtc.setDspName(dspName);

                String dspLabel = (po != null && !TextUtils.isEmpty(po.getDspName())) ? po.getDtcName() : "";
                String stauts = String.valueOf(SwapCode.bytesToInt(status));
                dtc.setDtcStatus(stauts);
                dtc.setDspLabel(dspLabel);
                dtcList.add(dtc);

                logger.trace("dtcResolver: " + dtc.toString());
            } catch (Exception e) {
            }
        }
        ecu.setDtcList(dtcList);
    }

    @Override
    public void parseFAIDtc(byte[] byteArray, int dtcTypeStrId, Ecu ecu, TDtcDid did) {
        List<DTC> dtcList = new ArrayList<DTC>();

        // FAI records are code bytes only, with no status, and each one is tagged with the
        // caller's dtcTypeStrId.
        if (byteArray.length < 3) {
            ecu.setDtcList(dtcList);
            return;
        }

        int byteStart = getDtcByteStart(did);
        if (byteStart == -1) {
            return;
        }

        // 有效DTC信息从dtc实际序号起始位置
        byteArray = Arrays.copyOfRange(byteArray, byteStart, byteArray.length);

        int dtcByteLength = getDtcByteLength(did);
        if (dtcByteLength == -1) {
            return;
        }

        // 异常处理
        if (byteArray.length % dtcByteLength != 0) {
            byteArray = Arrays.copyOfRange(byteArray, 0, byteArray.length / dtcByteLength * dtcByteLength);
        }

        for (int i = 0; i < byteArray.length; i += dtcByteLength) {
            try {
                DTC dtc = new DTC();
                byte[] raw = Arrays.copyOfRange(byteArray, i, i + dtcByteLength);
                dtc.setRaw(raw);
                byte[] code = Arrays.copyOfRange(raw, 0, dtcByteLength);
                TDtc po = getSqliteP().queryDtcByDtcCode(ecu.getEcuTableName(), HexString.bytesToHex(code));

                // Codes with no database row are dropped here, whereas the other parse methods
                // keep them with empty names.
                if (po != null) {
                    dtc.setDtcCode(HexString.bytesToHex(code));
                    String dspName = (po != null && !TextUtils.isEmpty(po.getDspName())) ? po.getDspName() : "";
                    dtc.setDspName(dspName);

                    String dspLabel = (po != null && !TextUtils.isEmpty(po.getDspName())) ? po.getDtcName() : "";
                    dtc.setDtcTypeStrId(dtcTypeStrId);
                    dtc.setDspLabel(dspLabel);
                    dtcList.add(dtc);

                    logger.trace("dtcResolver: " + dtc.toString());
                }
            } catch (Exception e) {
            }
        }

        // Results are appended to the Ecu's existing list, so repeated FAI calls build up; the
        // other parse methods replace the list.
        List<DTC> oldDtcList = ecu.getDtcList();

        if (oldDtcList != null) {
            oldDtcList.addAll(dtcList);
        } else {
            ecu.setDtcList(dtcList);
        }
    }

    /**
     * The code is passed in rather than taken from the loaded record, and a missing row gives ""
     * instead of the code.
     */
    public String getDtcDspName(Ecu ecu, String dtcCode) {
        String dspName;
        TDtc po = getSqliteP().queryDtcByDtcCode(ecu.getName(), dtcCode);
        if (po != null && !TextUtils.isEmpty(po.getDspName())) {
            dspName = po.getDspName();
        } else {
            dspName = "";
        }

        return dspName;
    }

    @Override
    public String getDtcDefine() {
        String dtcDefine;
        String dtcCode = getDtcCode();

        TDtc dtc = getSqliteP().queryDtcByDtcCode(ecu.getName(), dtcCode);

        if (dtc != null) {
            dtcDefine = dtc.getDtcName();

            // A dtcName of exactly two lines yields its second line, while any other line count
            // keeps the whole text: "A\nB" gives "B", but "A\nB\nC" stays unchanged.
            String[] dtcDefineAry = dtcDefine.split("\n");

            if (dtcDefineAry.length == 2) {
                dtcDefine = dtcDefineAry[1];
            }
        } else {
            dtcDefine = "";
        }

        return dtcDefine;
    }

    /**
     * -1 marks a null did or a blank value, and the parse methods stop on it; a non-numeric value
     * throws NumberFormatException.
     */
    private int getDtcByteStart(TDtcDid did) {
        if (did == null)
            return -1;

        if (TextUtils.isEmpty(did.getByteStart())) {
            return -1;
        }
        return Integer.parseInt(did.getByteStart());
    }

    private int getDtcByteLength(TDtcDid did) {
        if (did == null) {
            return -1;
        }
        if (TextUtils.isEmpty(did.getByteLength())) {
            return -1;
        }

        return Integer.parseInt(did.getByteLength());
    }

    /**
     * Unlike the start and length helpers, a blank status length gives 0, so code-only records
     * still parse; only a null did gives -1.
     */
    private int getDtcStatusLength(TDtcDid did) {
        if (did == null)
            return -1;

        if (TextUtils.isEmpty(did.getStatusLength())) {
            return 0;
        }
        return Integer.parseInt(did.getStatusLength());
    }

    /**
     * Each database lookup fetches its accessor through SqliteP.get() at the time of the call.
     */
    private ISqliteP getSqliteP() {
        return SqliteP.get();
    }
}
