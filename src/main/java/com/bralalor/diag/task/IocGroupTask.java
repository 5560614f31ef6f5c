/*
 * Builds one IO control request by patching each parameter's bit or byte field into a hex message,
 * sends it through DiagFactory and reports to an optional IocListener. The first parameter is
 * reset to its default hex. Each result is then copied into the next parameter, so the last one
 * holds the full request. Two ABS tables and one BCM table get extra bytes appended for certain
 * request beginnings. A reply starting with 6F is success, and anything else, or an exception,
 * goes through getNackMsgDefine to iocError.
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

import java.util.List;

/**
 * Sends a $2F IO control request built from a group of IO parameters.
 */
public class IocGroupTask extends AbstractTask {

    private static Logger logger = LogManager.getLogger(IocGroupTask.class);

    private Ecu ecu;
    private String internalModel;
    private List<EcuIoParam> ecuIoParamGroup;
    private IocListener iocListener;

    public IocGroupTask(String internalModel, Ecu ecu, List<EcuIoParam> ecuIoParamGroup) {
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
            for(int i=0;i<ecuIoParamGroup.size();i++){
                //sequence
                EcuIoParam ecuIoParam = ecuIoParamGroup.get(i);
                if(i==0){
                    // Resetting to the default makes every run start from the same message instead
                    // of the previous run's patched hex.
                    ecuIoParam.setIoHex(ecuIoParam.getIoHexDefault());//default value
                }
                ioHex = getIocParamHexValue(internalModel, ecu.getEcuTableName(), ecuIoParam);

                //modified: next io hex message
                if(i<ecuIoParamGroup.size()-1){
                    EcuIoParam nextParam = ecuIoParamGroup.get(i+1);
                    nextParam.setIoHex(ioHex);
                }
            }

            // For these two ABS tables, a request beginning with 2FE0DB03 gets 0000FC appended,
            // and 1003 is sent first without its reply being checked.
            if ("ABS_CO_CAN".equals(ecu.getEcuTableName())||"ABS_CF12511_CAN".equals(ecu.getEcuTableName())){
                if (ioHex.startsWith("2FE0DB03")) {
                    ioHex+="0000FC";
                    DiagFactory.get().diagHexa(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName(), "1003", false);
                }
            }
            // For BCM_TRAIL800_CAN, a request beginning with 2FF02103 gets one extra 00 byte.
            if("BCM_TRAIL800_CAN".equals(ecu.getEcuTableName())){
                if (ioHex.startsWith("2FF02103")) {
                    ioHex+="00";
                }
            }

            DiagHexaResult diagHexaResult = DiagFactory.get().diagHexa(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName(), ioHex, false);

            if(diagHexaResult==null || TextUtils.isEmpty(diagHexaResult.getMessage()) || !diagHexaResult.getMessage().startsWith("6F")){
                //failed
                if(null != iocListener){
                    // A null result passes null, which gives io_control_fail with an empty string.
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
            if(null != iocListener){
                iocListener.iocError(getNackMsgDefine(null));
            }
        }
    }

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

        return HexString.formatHex(Integer.toHexString(Integer.valueOf(bodys.append(headers).toString(), 2)));//size =2
    }

    /**
     * Builds the same bit string as assembleBinaryStrOfLess1Byte but casts it to byte, so 128 or
     * more becomes negative. Example: "1" with 7 gives 10000000, which is 128 and the byte -128.
     * The caller masks with 0xFF after combining.
     */
    public byte assembleBinaryStrOfLess1ByteTobyte(String sourceStr, int bitLength) {
        StringBuilder headers = new StringBuilder();
        headers.append(sourceStr);
        for (int i = 0; i < bitLength; i++) {
            headers.append("0");
        }
        StringBuilder bodys = new StringBuilder();

        for (int i = 0; i < (8 - headers.length()); i++) {
            bodys.append("0");
        }

        return (byte) Integer.valueOf(bodys.append(headers).toString(), 2).intValue();//size =1
    }
    /**
     * get hex message by changed value
     */
    private String getIocParamHexValue(String internalModel, String ecuTableName, EcuIoParam ecuIoParam)throws Exception{
        String paramValue = "";
        String ioHex, prefix, subfix, did;
        did = ecuIoParam.getDid();
        paramValue = ecuIoParam.getIoParamValue();
        ioHex = ecuIoParam.getIoHex();
        int byteStart = Integer.parseInt(ecuIoParam.getByteStart());
        int byteLength = Integer.parseInt(ecuIoParam.getByteLength());
        int bitPosition = TextUtils.isEmpty(ecuIoParam.getBitPosition())?0:Integer.parseInt(ecuIoParam.getBitPosition());
        int bitLength = TextUtils.isEmpty(ecuIoParam.getBitLength())?0:Integer.parseInt(ecuIoParam.getBitLength());

        // The prefix here is always the DID plus two hex bytes.
        prefix = ioHex.substring(0, did.length() + 4);
        String subfixWithHexAll;
        subfixWithHexAll = ioHex.substring(did.length() + 4);
        subfix = "";

        // byteEndLen is the prefix length in bytes, so byteStart counts from the message start.
        // Example: DID F021 (4 chars) gives byteEndLen 4, and byteStart 6 gives an offset of 4
        // characters into subfixWithHexAll.
        int byteEndLen = did.length()/2+2;
        int byteStartLen = (byteStart-byteEndLen)*2;

        String subfixBefore = subfixWithHexAll.substring(0, byteStartLen);

        if(bitLength<8){//less 1byte
            // This branch reads the field byte from the whole ioHex at byteStart*2. prefix plus
            // subfixBefore spans the same 2*byteStart characters, because did.length()+4 plus
            // (byteStart-byteEndLen)*2 equals byteStart*2, so the pieces line up.
            int byteStartIndex = byteStart*2;
            subfix = ioHex.substring(byteStartIndex+2);
            String orgHexStrFrontOfRegion = ioHex.substring(byteStartIndex, byteStartIndex+2);//1byte
            byte dateByte = HexString.hexToByte(orgHexStrFrontOfRegion);

            String valueHexStr = HexString.formatHex(Integer.toHexString(Integer.parseInt(paramValue)));
            String binaryStr = HexString.hexStr2BinaryStr(valueHexStr);
            String lessBitStr = binaryStr.substring(8-bitLength, 8);
            // The shifted field is combined with the old byte by OR alone, so field bits already
            // set stay set. The & 0xFF removes the sign extension of negative bytes. Example: old
            // 01, value 3, bitLength 2, bitPosition 4 gives 30, merged 31.
            byte newBinaryByte = assembleBinaryStrOfLess1ByteTobyte(lessBitStr, bitPosition);

            // merge the new bits into the existing byte
            int dateNewByte = (dateByte | newBinaryByte)&0xFF;

            String valueHexStrNew = HexString.fixWithEvenNumLength(Integer.toHexString(dateNewByte));
            String subfixNew = subfix;

            ioHex = prefix+subfixBefore+valueHexStrNew+subfixNew;

        }else if(bitLength>=8 && bitLength%8==0){//in even byte
            // A whole-byte field replaces exactly byteLength*2 characters after subfixBefore with
            // the value's hex sized by fixWithZeroInHigh.
            int byteLenLen = byteLength*2;
            subfix = subfixWithHexAll.substring(byteStartLen + byteLenLen);

            ioHex = prefix + subfixBefore + HexString.fixWithZeroInHigh(byteLenLen, Integer.toHexString(Integer.parseInt(paramValue))) + subfix;

        }else {
            if((bitLength<8 || bitLength%8==0) && logger.isTraceEnabled()){
                logger.trace("invalid bitLength:  name: "+ecuIoParam.getParaName()+" byteStart: "+byteStart+" byteLength: "+byteLength+" bitPosition: "+bitPosition+" bitLength: "+bitLength);
            }
        }

        // Stored back so run can copy it into the next parameter.
        ecuIoParam.setIoHex(ioHex);
        return ioHex;
    }

    private void exitIoc() {
        for(EcuIoParam param:ecuIoParamGroup){
            String exitHex = param.getExitIoHex();
            logger.trace("send msg hex:"+ exitHex);
            if(TextUtils.isEmpty(exitHex)){
                continue;
            }

            DiagHexaResult diagHexaResult = DiagFactory.get().diagHexa(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName(), exitHex, false);
            if(diagHexaResult==null || TextUtils.isEmpty(diagHexaResult.getMessage()) || !diagHexaResult.getMessage().startsWith("6F")){
                //failed
                continue;
            }
            //success
        }
    }


    /**
     * A message starting with 7F2F22 maps to conditions_not_correct. Any other message, or null,
     * fills io_control_fail with that message or an empty string.
     */
    private String getNackMsgDefine(String message){
        if(!TextUtils.isEmpty(message) && message.startsWith("7F2F22")){
            return StringResource.get().getString(R.string.conditions_not_correct);
        }else{
            return StringResource.get().getString(R.string.io_control_fail,
                    TextUtils.isEmpty(message)?"":message);
        }
    }



    /**
     * Returns this so the call can be chained onto the constructor before running.
     */
    public IocGroupTask setIocListener(IocListener listener) {
        this.iocListener = listener;
        return this;
    }

    public interface IocListener{
        void iocComplete(List<EcuIoParam> list);
        void iocError(String msg);
    }
}
