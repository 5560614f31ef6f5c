/*
 * Builds one hex request for an ECU from a group of parameters, sends it through DiagFactory and
 * reports to an optional IocListener, with a reply starting 71 counted as success. A lone
 * parameter whose value is the literal "xx" is sent as its getIoDid string unchanged. Otherwise
 * each parameter patches a bit or byte field into its ioHex and hands the result to the next, so
 * the last holds the full request. Failures and exceptions become a message through
 * getNackMsgDefine.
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
import com.bralalor.diag.utils.IoParamsCommons;
import com.bralalor.diag.utils.StringResource;

import java.util.List;

public class Ioc31GroupTask extends AbstractTask {

    private static Logger logger = LogManager.getLogger(Ioc31GroupTask.class);

    private Ecu ecu;
    private String internalModel;
    private List<EcuIoParam> ecuIoParamGroup;
    private IocListener iocListener;

    public Ioc31GroupTask(String internalModel, Ecu ecu, List<EcuIoParam> ecuIoParamGroup) {
        this.internalModel = internalModel;
        this.ecu = ecu;
        this.ecuIoParamGroup = ecuIoParamGroup;
    }

    @Override
    public void run() {
        if(ecu==null){
            return;
        }

        String ioHex="";

        try {
            // The "xx" shortcut applies only to a group of exactly one. Larger groups always go
            // through patching.
            if (ecuIoParamGroup.size() == 1 &&
                    "xx".equals(ecuIoParamGroup.get(0).getIoParamValue())) {
               ioHex = ecuIoParamGroup.get(0).getIoDid();
            } else {
                for (int i = 0; i < ecuIoParamGroup.size(); i++) {
                    EcuIoParam ecuIoParam = ecuIoParamGroup.get(i);
                    // This starts from the first parameter's stored ioHex, so hex left there by an
                    // earlier run is built upon.
                    ioHex = getIocParamHexValue(internalModel, ecu.getEcuTableName(), ecuIoParam);

                    if (i < ecuIoParamGroup.size() - 1) {
                        EcuIoParam nextParam = ecuIoParamGroup.get(i + 1);
                        nextParam.setIoHex(ioHex);
                    }
                }
            }

            logger.trace("io hex:" + ioHex);
            DiagHexaResult diagHexaResult = DiagFactory.get().diagHexa(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName(), ioHex, false);
            if(diagHexaResult==null
                    || TextUtils.isEmpty(diagHexaResult.getMessage())
                    || !diagHexaResult.getMessage().startsWith("71")){
                //failed
                if(null != iocListener){
                    // A null result passes null, which yields io_control_fail filled with an empty
                    // string.
                    iocListener.iocError(getNackMsgDefine(diagHexaResult==null ? null : diagHexaResult.getMessage()));
                }
                return;
            }
            //success
            if(null != iocListener){
                iocListener.iocComplete(ecuIoParamGroup);
            }
        }catch (Exception e){
            //ignore
            logger.trace(ExceptionTools.getStackTrace(e));
            // Exceptions are traced and reported to the listener as an error.
            if(null != iocListener){
                iocListener.iocError(getNackMsgDefine(null));
            }
            return;
        }
    }

    /**
     * Shifts sourceStr left by bitLength zero digits, pads it to 8 binary digits and returns
     * formatHex of its hex. Example: "1" with 2 gives 00000100, hex 04.
     */
    public String assembleBinaryStrOfLess1Byte(String sourceStr, int bitLength) {
        StringBuilder headers = new StringBuilder();
        headers.append(sourceStr);
        for (int i = 0; i < bitLength; i++) {
            headers.append("0");
        }
        StringBuilder bodys = new StringBuilder();

        for (int i = 0; i < (8 - headers.length()); i++) {
            bodys.append("0");
        }

        return HexString.formatHex(Integer.toHexString(Integer.valueOf(bodys.append(headers).toString(), 2)));
    }

    /**
     * get hex message by changed value
     */
    private String getIocParamHexValue(String internalModel, String ecuTableName, EcuIoParam ecuIoParam)throws Exception{
        String ioHex, prefix, subfix, did;
        did = ecuIoParam.getDid();
        String paramValue = ecuIoParam.getIoParamValue();
        ioHex = ecuIoParam.getIoHex();
        int byteStart = Integer.parseInt(ecuIoParam.getByteStart());
        int byteLength = Integer.parseInt(ecuIoParam.getByteLength());
        int bitPosition = TextUtils.isEmpty(ecuIoParam.getBitPosition())?0:Integer.parseInt(ecuIoParam.getBitPosition());
        int bitLength = TextUtils.isEmpty(ecuIoParam.getBitLength())?0:Integer.parseInt(ecuIoParam.getBitLength());

        // The part left untouched is the DID plus two hex bytes when is31SubParams holds for the
        // table, otherwise the DID plus one byte. is31SubParams is asked three times, and all
        // three answers must agree.
        if(IoParamsCommons.is31SubParams(ecuTableName)){
            prefix = ioHex.substring(0, did.length() + 4);
        }else{
            prefix = ioHex.substring(0, did.length() + 2);
        }
        String subfixWithHexAll;
        if(IoParamsCommons.is31SubParams(ecuTableName)){
            subfixWithHexAll = ioHex.substring(did.length() + 4);
        }else{
            subfixWithHexAll = ioHex.substring(did.length() + 2);
        }
        subfix = "";

        // byteEndLen is that prefix length in bytes, so byteStart counts from the start of the
        // whole message. Example: DID 0203 with sub params gives an 8-character prefix, byteEndLen
        // 4, and byteStart 5 puts the field 2 characters into subfixWithHexAll. A byteStart below
        // byteEndLen makes a negative offset, and the substring throws.
        int byteEndLen = IoParamsCommons.is31SubParams(ecuTableName)?
                did.length()/2+2:did.length()/2+1;
        int byteStartLen = (byteStart-byteEndLen)*2;

        String subfixBefore = subfixWithHexAll.substring(0, byteStartLen);

        if(bitLength<8){
            int byteStartIndex = byteStartLen;
            subfix = subfixWithHexAll.substring(byteStartIndex+2);

            String valueHexStr = HexString.formatHex(Integer.toHexString(Integer.parseInt(paramValue)));
            String binaryStr = HexString.hexStr2BinaryStr(valueHexStr);
            // Keeps characters 8-bitLength to 8 of the value's binary form. These are its low
            // bitLength bits when that form is 8 digits.
            String newBinaryStr = binaryStr.substring(8 - bitLength, 8);
            String newBinaryMessage = assembleBinaryStrOfLess1Byte(newBinaryStr, bitPosition);

            // The new bits are merged into the old byte, so its other bits keep their values.
            String oldByteHex = subfixWithHexAll.substring(byteStartIndex, byteStartIndex + 2);
            // Example: old byte FF, value 0, bitLength 1, bitPosition 3 gives mask 08 and merged
            // F7.
            int mask = ((1 << bitLength) - 1) << bitPosition;
            int merged = (Integer.parseInt(oldByteHex, 16) & ~mask & 0xFF)
                    | (Integer.parseInt(newBinaryMessage, 16) & mask);
            newBinaryMessage = HexString.formatHex(Integer.toHexString(merged));
            ioHex = prefix + subfixBefore + newBinaryMessage +subfix;

        }else if(bitLength>=8 && bitLength%8==0){//in even byte
            int byteLenLen = byteLength*2;
            // A whole-byte field replaces exactly byteLength*2 characters after subfixBefore.
            subfix = subfixWithHexAll.substring(byteStartLen + byteLenLen);

            String valueHexStr = HexString.fixWithZeroInHigh(byteLenLen, Integer.toHexString(Integer.parseInt(paramValue)));

            ioHex = prefix + subfixBefore + valueHexStr + subfix;

        }else {
            if((bitLength<8 || bitLength%8==0) && logger.isTraceEnabled()){
                logger.trace("invalid bitLength:  name: "+ecuIoParam.getParaName()+" byteStart: "+byteStart+" byteLength: "+byteLength+" bitPosition: "+bitPosition+" bitLength: "+bitLength);
            }
        }

        // Stored back so the next parameter and later runs start from this hex.
        ecuIoParam.setIoHex(ioHex);
        return ioHex;
    }


    /**
     * A message starting with 7F3122 maps to conditions_not_correct. Any other message, or null,
     * fills io_control_fail with that message or an empty string.
     */
    private String getNackMsgDefine(String message){
        if(!TextUtils.isEmpty(message) && message.startsWith("7F3122")){
            return StringResource.get().getString(R.string.conditions_not_correct);
        }else{
            return StringResource.get().getString(R.string.io_control_fail,
                    TextUtils.isEmpty(message)?"":message);
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public Ioc31GroupTask setIocListener(IocListener listener) {
        this.iocListener = listener;
        return this;
    }

    public interface IocListener{
        void iocComplete(List<EcuIoParam> list);
        void iocError(String msg);
    }
}
