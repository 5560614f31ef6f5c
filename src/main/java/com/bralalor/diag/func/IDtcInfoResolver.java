/*
 * Contract for DTC decoding with two paths. One is a stateful load-then-query path for a single
 * raw record; the other is a set of parse methods that decode a whole response using a TDtcDid
 * layout and store the results on the Ecu.
 */
package com.bralalor.diag.func;

import com.bralalor.db.po.TDtcDid;
import com.bralalor.diag.bo.Ecu;

public interface IDtcInfoResolver {

    /**
     * 加载原始DTC字节数组
     * @param dtcRawBytes
     */
    void loadRawDtc(String goalModel, Ecu ecu, byte[] dtcRawBytes);

    /**
     * 从字节数组中获取DTC故障码
     * @return
     */
    String getDtcCode();

    /**
     * 获取DTC状态（即FLAG域值）
     * @return
     */
    int getDtcStatus();

    /**
     * 获取状态名称（当前故障或历史故障）
     *
     * @return
     */
    String getDtcStatusName();

    String getDtcDspName();

    /**
     * 解析DTC字节数组，结果写入ecu
     * @param byteArray
     * @param ecu
     */
    void parseDtc(byte[] byteArray, Ecu ecu, TDtcDid did);

    String getDtcDefine();

    /**
     * These variants differ by implementation in their minimum length, start offset, status
     * handling and whether they replace or extend the Ecu's list.
     */
    void parseDtcForEps(byte[] rawData, Ecu ecu, TDtcDid did);

    void parseDtcForK(byte[] rawData, Ecu ecu, TDtcDid did);

    void parseFAIDtc(byte[] byteArray, int dtcTypeStrId, Ecu ecu, TDtcDid did);
}
