/*
 * Builds one hex request for an ECU from a group of IO parameters, sends it through DiagFactory
 * and reports the result to an optional IocListener. For the EPS_K and EPS8_K tables, the request
 * is a fixed header chosen by parameter name plus the value times 100, and a reply starting
 * 83F1127B counts as success. Every other table, including an empty table name, patches bit or
 * byte fields into the parameters' stored hex and expects a reply starting 70. Patching runs in
 * list order, and each result is copied into the next parameter, so the last parameter holds the
 * full request.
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
import com.bralalor.diag.helper.DiagConnHelper;
import com.bralalor.diag.utils.StringResource;

import java.util.List;

/**
 * Runs one IO control request for an ECU, built from a group of parameters, and reports the reply
 * to the listener. It returns without any callback when ecu is null, and reports an error to the
 * listener when any step throws.
 */
public class Ioc30GroupTask extends AbstractTask {

    private static Logger logger = LogManager.getLogger(Ioc30GroupTask.class);

    private Ecu ecu;
    private String internalModel;
    /**
     * The parameters are changed in place. run writes each patched hex into that parameter and
     * into the next one, so the list handed to iocComplete carries the results.
     */
    private List<EcuIoParam> ecuIoParamGroup;
    /**
     * When this is null, outcomes are only traced. It is set through setIocListener, which must be
     * called before run for any callback to happen.
     */
    private IocListener iocListener;

    /**
     * Only the list reference is stored, so run mutates the caller's EcuIoParam objects.
     */
    public Ioc30GroupTask(String internalModel, Ecu ecu, List<EcuIoParam> ecuIoParamGroup) {
        this.internalModel = internalModel;
        this.ecu = ecu;
        this.ecuIoParamGroup = ecuIoParamGroup;
    }

    @Override
    public void run() {
        if(ecu==null){
            return;
        }

        String ecuTableName = ecu.getEcuTableName();
        // A null or empty table name goes to the last branch. That branch repeats the patching of
        // the non-EPS branch, but its ABS_K test can never pass there.
        if(!TextUtils.isEmpty(ecuTableName)){
            if(ecuTableName.equals("EPS_K") || ecuTableName.equals("EPS8_K")){//电助力
                // Each parameter whose name matches one of the four headers assigns ioHex afresh
                // instead of appending to it. The request therefore carries only the last matching
                // parameter, and if no name matches, an empty string is sent.
                String ioHex="";
                try {
                    for(int i=0;i<ecuIoParamGroup.size();i++){
                        EcuIoParam ecuIoParam = ecuIoParamGroup.get(i);
                        // The value is scaled by 100 before hex conversion: "12" gives 1200, hex
                        // "4b0", before fixWithEvenNumLength. A non-integer value throws and ends
                        // the task with an error callback.
                        String hexString = Integer.toHexString(Integer.parseInt(ecuIoParam.getIoParamValue())*100);
                        String conver = HexString.fixWithEvenNumLength(hexString);
                        if(ecuIoParam.getParaName().equals("Speed coefficient")){//车速系数
                            ioHex="8312F13BA0"+conver;
                        }else if(ecuIoParam.getParaName().equals("Rotational speed coefficient")){//转速系数
                            ioHex="8312F13BB0"+conver;
                        }else if(ecuIoParam.getParaName().equals("Current coefficient")){//电流系数
                            ioHex="8312F13BC0"+conver;
                        }else if(ecuIoParam.getParaName().equals("Midpoint coefficient")){//中点系数
                            ioHex="8312F13BD0"+conver;
                        }
                    }
                    logger.trace("io hex:" + ioHex);
                    // The ECU's table name is passed for both table arguments of diagHexa, as in
                    // every send in this class.
                    DiagHexaResult diagHexaResult = DiagFactory.get().diagHexa(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName(), ioHex, false);
                    // A null result, an empty message, or a message not starting with 83F1127B is
                    // a failure. The reply text, or "" when there is none, fills the
                    // io_control_fail string.
                    if(diagHexaResult==null
                            || TextUtils.isEmpty(diagHexaResult.getMessage())
                            || !diagHexaResult.getMessage().startsWith("83F1127B")){
                        //failed
                        if(null != iocListener){
                            iocListener.iocError(
                                    StringResource.get().getString(R.string.io_control_fail,
                                            diagHexaResult==null || TextUtils.isEmpty(diagHexaResult.getMessage())?"":diagHexaResult.getMessage()));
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
                    // Any exception, including a null group or an unparsable number, is
                    // traced and reported to the listener as an error.
                    if(null != iocListener){
                        iocListener.iocError(StringResource.get().getString(R.string.io_control_fail, ""));
                    }
                    return;
                }
            }else{
                String ioHex="";

                try {
                    // Parameter 0 starts from the ioHex already stored in it, which is not reset
                    // here. A second run on the same list therefore builds on the hex left by the
                    // first run.
                    for(int i=0;i<ecuIoParamGroup.size();i++){
                        EcuIoParam ecuIoParam = ecuIoParamGroup.get(i);

                        ioHex = getIocParamHexValue(internalModel, ecu.getEcuTableName(), ecuIoParam);
                        logger.trace("ioParamHex:" + ioHex);

                        // Handing the result on lets several fields patch one message. With a
                        // single parameter nothing is handed on, and an empty list sends an empty
                        // ioHex.
                        if(i<ecuIoParamGroup.size()-1){
                            EcuIoParam nextParam = ecuIoParamGroup.get(i+1);
                            nextParam.setIoHex(ioHex);
                        }
                    }
                    logger.trace("io hex:" + ioHex);

                    // For ABS_K, a request beginning with 301007 first reinitialises the
                    // connection through DiagConnHelper and then gets 0A0000 appended. For
                    // example, 3010070102 becomes 30100701020A0000.
                    if(!TextUtils.isEmpty(ecuTableName) && ecuTableName.equals("ABS_K")){
                        if(ioHex.startsWith("301007")){
                            DiagConnHelper.initConn(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName());
                            ioHex += "0A0000";
                        }
                    }

                    DiagHexaResult diagHexaResult = DiagFactory.get().diagHexa(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName(), ioHex, false);
                    // Unlike the EPS branch, success here only needs the reply to start with 70.
                    if(diagHexaResult==null
                            || TextUtils.isEmpty(diagHexaResult.getMessage())
                            || !diagHexaResult.getMessage().startsWith("70")){
                        //failed
                        if(null != iocListener){
                            iocListener.iocError(
                                    StringResource.get().getString(R.string.io_control_fail,
                                            diagHexaResult==null || TextUtils.isEmpty(diagHexaResult.getMessage())?"":diagHexaResult.getMessage()));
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
                        iocListener.iocError(StringResource.get().getString(R.string.io_control_fail, ""));
                    }
                    return;
                }
            }
        }else{
            // These are the same steps as the non-EPS branch above. With no table name, the ABS_K
            // adjustment below never applies.
            String ioHex="";

            try {
                for(int i=0;i<ecuIoParamGroup.size();i++){
                    EcuIoParam ecuIoParam = ecuIoParamGroup.get(i);

                    ioHex = getIocParamHexValue(internalModel, ecu.getEcuTableName(), ecuIoParam);
                    logger.trace("ioParamHex:" + ioHex);

                    if(i<ecuIoParamGroup.size()-1){
                        EcuIoParam nextParam = ecuIoParamGroup.get(i+1);
                        nextParam.setIoHex(ioHex);
                    }
                }
                logger.trace("io hex:" + ioHex);

                if(!TextUtils.isEmpty(ecuTableName) && ecuTableName.equals("ABS_K")){
                    if(ioHex.startsWith("301007")){
                        DiagConnHelper.initConn(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName());
                        ioHex += "0A0000";
                    }
                }

                DiagHexaResult diagHexaResult = DiagFactory.get().diagHexa(internalModel, ecu.getEcuTableName(), ecu.getEcuTableName(), ioHex, false);
                if(diagHexaResult==null
                        || TextUtils.isEmpty(diagHexaResult.getMessage())
                        || !diagHexaResult.getMessage().startsWith("70")){
                    //failed
                    if(null != iocListener){
                        iocListener.iocError(
                                StringResource.get().getString(R.string.io_control_fail,
                                        diagHexaResult==null || TextUtils.isEmpty(diagHexaResult.getMessage())?"":diagHexaResult.getMessage()));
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
                    iocListener.iocError(StringResource.get().getString(R.string.io_control_fail, ""));
                }
                return;
            }
        }
    }

    /**
     * Appends bitLength zero digits to sourceStr, which acts as a left shift by that many bits,
     * and pads it on the left to 8 binary digits. It then parses the result base 2 and returns
     * formatHex of its hex. Example: "11" with 4 gives 00110000, which is 48, hex 30. If sourceStr
     * plus the shift is longer than 8 digits, no padding is added and the wider value is parsed.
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
        String paramValue = "";
        String ioHex, prefix, subfix;
        paramValue = ecuIoParam.getIoParamValue();
        ioHex = ecuIoParam.getIoHex();
        // byteStart counts bytes from the start of the whole ioHex, so the field begins at
        // character byteStart*2. A non-numeric byteStart or byteLength throws, which run turns
        // into an error callback.
        int byteStart = Integer.parseInt(ecuIoParam.getByteStart());
        int byteLength = Integer.parseInt(ecuIoParam.getByteLength());
        // An empty bitPosition or bitLength counts as 0. bitLength 0 takes the sub-byte branch
        // with a zero mask, so the byte keeps its value.
        int bitPosition = TextUtils.isEmpty(ecuIoParam.getBitPosition())?0:Integer.parseInt(ecuIoParam.getBitPosition());
        int bitLength = TextUtils.isEmpty(ecuIoParam.getBitLength())?0:Integer.parseInt(ecuIoParam.getBitLength());

        // prefix keeps every character before the field. If ioHex is too short, substring throws
        // and run reports the error.
        prefix = ioHex.substring(0, byteStart*2);
        subfix = "";
        if(bitLength<8){
            int byteStartIndex = byteStart*2;
            subfix = ioHex.substring(byteStartIndex+2);
            String orgHexStrFrontOfRegion = ioHex.substring(byteStartIndex, byteStartIndex+2);//1byte
            int dateByte = Integer.parseInt(orgHexStrFrontOfRegion, 16);

            // The value is converted to binary, and characters 8-bitLength to 8 are kept. These
            // are the low bitLength bits when the binary form is 8 digits, and a value wider than
            // the field then loses its high bits.
            String valueHexStr = HexString.formatHex(Integer.toHexString(Integer.parseInt(paramValue)));
            String binaryStr = HexString.hexStr2BinaryStr(valueHexStr);
            String lessBitStr = binaryStr.substring(8 - bitLength, 8);
            String newBinaryMessage = assembleBinaryStrOfLess1Byte(lessBitStr, bitPosition);
            // newBinaryMessage is hex text, so it is parsed base 16 to get the shifted field value
            // back.
            int newBinaryByte = Integer.parseInt(newBinaryMessage, 16);

            // merge the new bits into the existing byte
            int fieldMask = ((1 << bitLength) - 1) << bitPosition;
            int dateNewByte = ((dateByte & ~fieldMask) | newBinaryByte)&0xFF;

            // The field's old bits are cleared before the OR, other bits are kept. Example: byte
            // 05, value 3, bitLength 2, bitPosition 4 gives 0x30, merged to 0x35.
            String valueHexStrNew = HexString.fixWithEvenNumLength(Integer.toHexString(dateNewByte));
            String subfixNew = subfix;

            ioHex = prefix+valueHexStrNew+subfixNew;

        }else if(bitLength>=8 && bitLength%8==0){//in even byte
            prefix = ioHex.substring(0, byteStart*2);
            // For whole-byte fields, exactly byteLength*2 characters starting at byteStart*2 are
            // replaced by the value's hex as sized by fixWithZeroInHigh. bitLength only selects
            // this branch, and byteLength sets the width.
            int byteLenLen = byteLength*2;
            subfix = ioHex.substring(byteStart*2+byteLenLen);

            String valueHexStr = HexString.fixWithZeroInHigh(byteLenLen, Integer.toHexString(Integer.parseInt(paramValue)));

            ioHex = prefix+valueHexStr+subfix;

        }else {
            // Bit lengths above 8 that are not a multiple of 8 end up here, and ioHex passes
            // through unchanged.
            if((bitLength<8 || bitLength%8==0) && logger.isTraceEnabled()){
                logger.trace("invalid bitLength:  name: "+ecuIoParam.getParaName()+" byteStart: "+byteStart+" byteLength: "+byteLength+" bitPosition: "+bitPosition+" bitLength: "+bitLength);
            }
        }

        // The result is stored in the parameter as well as returned, so it stays in place for the
        // next run.
        ecuIoParam.setIoHex(ioHex);
        return ioHex;
    }



    /**
     * Returns this so the call can be chained onto the constructor before the task is run.
     */
    public Ioc30GroupTask setIocListener(IocListener listener) {
        this.iocListener = listener;
        return this;
    }

    /**
     * iocComplete receives the same list given to the constructor. iocError receives a
     * StringResource text built from io_control_fail.
     */
    public interface IocListener{
        void iocComplete(List<EcuIoParam> list);
        void iocError(String msg);
    }
}
