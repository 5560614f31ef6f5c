/*
 * Builds one input/output control request for a single ECU parameter by splicing the requested
 * value into the template hex stored on that parameter, sends it through DiagFactory, and reports
 * the outcome to an optional listener. run calls getIocParamHexValue, which overwrites either a
 * bit field inside one byte (through assembleBinaryStrOfLess1Byte) or a whole-byte field, and
 * writes the result back to the parameter. Only a non-empty reply beginning with "6F" counts as
 * success. The listener is read only during run, so set it before run.
 */
package com.bralalor.diag.task;

import android.text.TextUtils;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuIoParam;
import com.bralalor.diag.utils.StringResource;

public class IocTask extends AbstractTask {

    private static Logger logger = LogManager.getLogger(IocTask.class);

    private IocListener iocListener;
    private String internalModel;
    private Ecu ecu;
    private EcuIoParam ecuIoParam;


    public IocTask(String internalModel, Ecu ecu, EcuIoParam ecuIoParam) {
        this.internalModel = internalModel;
        this.ecu = ecu;
        this.ecuIoParam = ecuIoParam;
    }

    @Override
    public void run() {
        // A null ecu ends the run without any listener call, so a caller waiting on the listener
        // hears nothing.
        if (ecu == null) {
            return;
        }
        try {
            // 1. 拼接IO控制命令
            String ioHex = getIocParamHexValue(internalModel, ecu.getEcuTableName(), ecuIoParam);
            if (logger.isTraceEnabled()) {
                logger.trace("io hex:" + ioHex);
            }
            // 2. 发送IO控制命令
            DiagHexaResult diagHexaResult = DiagFactory.get().diagHexa(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName(), ioHex, false);
            // A null result, an empty message or any other prefix goes to iocError; its text
            // carries the message, or an empty string when there is none.
            if (diagHexaResult != null && !TextUtils.isEmpty(diagHexaResult.getMessage()) && diagHexaResult.getMessage().startsWith("6F")) {
                if(iocListener != null) {
                    iocListener.iocComplete(ecuIoParam);
                }
            } else { // Error: negative response
                if(iocListener != null) {
                    iocListener.iocError(StringResource.get().getString(R.string.io_control_fail, diagHexaResult == null || TextUtils.isEmpty(diagHexaResult.getMessage()) ? "" : diagHexaResult.getMessage()));
                }
            }
        } catch (Exception e) {
            // A failure while building or sending is traced and reported to the listener.
            logger.trace(ExceptionTools.getStackTrace(e));
            if(iocListener != null) {
                iocListener.iocError(StringResource.get().getString(R.string.io_control_fail, ""));
            }
        }
    }

    /**
     * 完整字节和字节内bit开始下标，拼接出一个完整的字节，剩余bit用0填充
     *
     * @return 完整字节的16进制字符串，且高位字节是0的补零，
     */
    public String assembleBinaryStrOfLess1Byte(String binaryStrC1, int bitStartC2) {
        // The bits are shifted left by appending bitStartC2 zeros, then zero-padded on the left to
        // eight characters. For example, "101" with 2 gives "10100", padded to "00010100", which
        // is 20 and hex "14" before formatHex.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(binaryStrC1);

        for (int i = 0; i < bitStartC2; ++i) {
            stringBuilder.append("0");
        }

        StringBuilder restByteC3 = new StringBuilder();
        for (int i = 0; i < 8 - stringBuilder.length(); ++i) {
            restByteC3.append("0");
        }


        restByteC3.append(stringBuilder);
        String binaryStr = restByteC3.toString();

        int valInt = Integer.valueOf(binaryStr, 2);

        String hexC4 = Integer.toHexString(valInt);
        hexC4 = HexString.formatHex(hexC4);
        return hexC4;
    }

    /**
     * 组装IOC的UDS命令
     *
     * @return
     * @throws Exception
     */
    private String getIocParamHexValue(String internalModel, String pid, EcuIoParam ecuIoParam) throws Exception {

        // A non-numeric byte start or byte length throws, and run then reports io_control_fail. An
        // empty bit position or bit length counts as 0.
        String did = ecuIoParam.getDid();
        String ioValue = ecuIoParam.getIoParamValue();
        String ioHex = ecuIoParam.getIoHex();
        int paraByteStart = Integer.parseInt(ecuIoParam.getByteStart());
        int byteCount = Integer.parseInt(ecuIoParam.getByteLength());
        int bitStart = TextUtils.isEmpty(ecuIoParam.getBitPosition()) ? 0 : Integer.parseInt(ecuIoParam.getBitPosition());
        int bitCount = TextUtils.isEmpty(ecuIoParam.getBitLength()) ? 0 : Integer.parseInt(ecuIoParam.getBitLength());

        // paraByteStart indexes bytes of the whole message, and the prefix covers the first 2 +
        // did.length()/2 bytes. With did "0102" and ioHex "2F01020300AAFF", the prefix is
        // "2F010203", ioContentHex is "00AAFF", and paraByteStart 5 makes start "00", so "AA" is
        // the byte replaced.
        String prefix = ioHex.substring(0, 4+did.length());

        String ioContentHex = ioHex.substring(4+did.length());
        String start = ioContentHex.substring(0, 2*(paraByteStart-(2+did.length()/2)));

        // A field narrower than a byte replaces exactly one byte, and that byte's other bits are
        // not kept. For example, value 5 with bitCount 3 and bitStart 2 gives "14", so the
        // example's "AA" becomes "14".
        if (bitCount < 8) {

            String ioValueHexStr = HexString.formatHex(Integer.toHexString(Integer.parseInt(ioValue)));
            String ioValueBinaryStr = HexString.hexStr2BinaryStr(ioValueHexStr);

            String ioValeBitsStr = ioValueBinaryStr.substring(8 - bitCount, 8);
            String hexStr = assembleBinaryStrOfLess1Byte(ioValeBitsStr, bitStart);

            String end = ioContentHex.substring(2*(paraByteStart-(2+did.length()/2)) + 2);

            String ioSendHex = prefix + start + hexStr + end;
            ioHex = ioSendHex;

        } else if (bitCount >= 8 && bitCount % 8 == 0) {
            String hexStr = Integer.toHexString(Integer.parseInt(ioValue));
            hexStr = HexString.fixWithZeroInHigh(byteCount * 2, hexStr);
            String end = ioContentHex.substring(2*(paraByteStart-(2+did.length()/2)) + 2 * byteCount);

            String ioSendHex = prefix + start + hexStr + end;
            ioHex = ioSendHex;

        } else if (bitCount < 8 || bitCount % 8 == 0) {
            if (logger.isTraceEnabled()) {
                logger.trace("invalid bitLength: "+" name: "+ecuIoParam.getParaName()+ " byteStart: " + paraByteStart +" byteLength: "+ byteCount+" bitPosition: "+bitStart+" bitLength: "+bitCount);
            }
        }
        // Any other bit length leaves ioHex as loaded. The result is stored back on ecuIoParam, so
        // a later task on the same parameter splices into this edited string.
        ecuIoParam.setIoHex(ioHex);
        return ioHex;
    }

    //C1预设一个字节的值，C2为从该字节左边起第一个bit的位置，C3高位不足的以0填充，
    // C4高位字节会有是"0"的补零，完整的字节，最终C4是需要发送的Hex数据。

    public IocTask setIocListener(IocListener iocListener) {
        this.iocListener = iocListener;
        return this;
    }

    public interface IocListener {
        void iocComplete(EcuIoParam ecuIoParam);

        void iocError(String errorInfo);
    }
}
