/*
 * Drives an ECU reprogramming sequence over the diagnostic interface and reports to an optional
 * listener. start first writes the optional driver file, then each app file, each one preceded by
 * a date-write command. It ends with two closing commands and then reports success. Subclasses
 * supply the file transfer and the total data size. Each command goes through communication2Ecu
 * and is judged by checkFlashResponse, which itself sends the failure result to the listener. Any
 * false return stops the sequence.
 */
package com.bralalor.diag.task;

import android.text.TextUtils;

import com.velrezo.baselib.utils.BCD;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.vo.StepExecResult;
import com.bralalor.diag.xmlbean.Step;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasicEcuProgramTask {

    private static final boolean DEBUG = false;

    /**
     * Passed to reprogrammingWithFile so the subclass can tell a driver file from an app file.
     */
    public static final int IS_DRIVER_BRUSH = 1;
    public static final int IS_APP_BRUSH = 2;
    
    private static Logger logger = LogManager.getLogger(BasicEcuProgramTask.class);

    protected String driverFilePath;
    protected String[] appFilePaths;

    protected Procedure procedure;
    protected Step step;

    protected EcuProgramListener ecuProgramListener;

    /**
     * Progress counters. The total is fetched once per run, and sentDataSize is reset to zero at
     * the start. Subclasses update it only through setSentDataSize, since the field is private.
     */
    private int brushDataTotalSize;
    private int sentDataSize;

    /**
     * The listener is not a constructor argument. Set it before start, or the total size and
     * results are never reported.
     */
    public BasicEcuProgramTask(String driverFilePath,String[] appFilePaths,Procedure procedure,Step step){
        this.driverFilePath = driverFilePath;
        this.appFilePaths = appFilePaths;

        this.procedure = procedure;
        this.step = step;
    }

    /**
     * Runs the whole sequence on the calling thread and blocks until it finishes or fails.
     */
    public void start(){
        reprogramming();
    }

    /**
     * The listener gets the total size before any data is sent. Success is reported only if the
     * driver, app and closing steps all return true.
     */
    private void reprogramming() {
        sentDataSize = 0;
        brushDataTotalSize = getBrushDataTotalSize();

        if (ecuProgramListener != null) {
            ecuProgramListener.programTotalDataSize(brushDataTotalSize);
        }
        
        if(!reprogrammingDriver()){
            return;
        }
        if(!reprogrammingApp()){
            return;
        }
        if(!brushEndFlowStep()){
            return;
        }
        //刷写成功
        if(ecuProgramListener != null){
            ecuProgramListener.programResult(generateStepExecResult(true,null));
        }
    }

    protected StepExecResult generateStepExecResult(boolean success, String msg){
        StepExecResult ret = new StepExecResult();
        ret.setSuccess(success);
        if (!TextUtils.isEmpty(msg)) {
            ret.setMessage(msg);
        }
        return ret;
    }

    private boolean reprogrammingDriver(){
        // A null or empty driver path skips the driver step and counts as success.
        if (TextUtils.isEmpty(driverFilePath)) {
            return true;
        }
        if (!reprogrammingWithFile(driverFilePath,IS_DRIVER_BRUSH)) {
            return false;
        }
        return true;
    }

    /**
     * Must send the file and return false on failure so the sequence stops. The type is
     * IS_DRIVER_BRUSH or IS_APP_BRUSH.
     */
    protected abstract boolean reprogrammingWithFile(String filePath, final int type);

    private boolean reprogrammingApp() {
        // appFilePaths must not be null, because reading its length would throw. An empty array
        // sends no app files and returns true.
        for (int i = 0; i < appFilePaths.length; i++) {
            String appFilePath = appFilePaths[i];

            if (!preFlowStepBeforeAppBrush()){
                return false;
            }

            if(!reprogrammingWithFile(appFilePath,IS_APP_BRUSH)){
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the address and size hex strings as given, with no length or format check. The
     * caller must supply correctly sized uppercase hex.
     */
    protected boolean eraseMemoryRoutineControl(String RoutineControlMemoryAddress, String RoutineControlMemorySize){
        String cmd = "3101FF0044" +
                RoutineControlMemoryAddress +
                RoutineControlMemorySize;
        DiagHexaResult result = communication2Ecu(procedure.getVehicleName(),
                procedure.getEcuName(),
                procedure.getEcuName(), cmd);
        if (!checkFlashResponse(result, cmd)) {
            return false;
        }
        return true;
    }

    protected boolean checkProgrammingIntegrity(String checksum){
        // Upper-cases the checksum before appending it, but only when the checksum is non-empty.
        String cmd = "31010202" + (!TextUtils.isEmpty(checksum) ? checksum.toUpperCase() : checksum) ;
        DiagHexaResult result = communication2Ecu(procedure.getVehicleName(),
                procedure.getEcuName(),
                procedure.getEcuName(),
                cmd);
        if (!checkFlashResponse(result, cmd)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a date-write command from today's date: the last two digits of the year (2024 gives
     * "24"), then month and day. Calendar months start at 0, hence the +1. Each part passes
     * through BCD.encode and is rendered as even-length hex.
     */
    private boolean preFlowStepBeforeAppBrush(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String y = String.valueOf(year).substring(2);
        y = HexString.fixWithEvenNumLength(HexString.bytesToHex(BCD.encode(y)));
        String m = HexString.fixWithEvenNumLength(HexString.bytesToHex(BCD.encode(month)));
        String d = HexString.fixWithEvenNumLength(HexString.bytesToHex(BCD.encode(day)));

        String str = "2EF15A";
        str += y;
        str += m;
        str += d;
        str += "040000000001";
        DiagHexaResult result5 = communication2Ecu(procedure.getVehicleName(), procedure.getEcuName(),
                procedure.getEcuName(), str);
        if (!checkFlashResponse(result5, str)) {
            return false;
        }
        return true;
    }
    /**
     * Sends the two closing commands in order. The second is sent only if the first passes.
     */
    private boolean brushEndFlowStep(){
        String str = "3101FF01";
        DiagHexaResult result6 = communication2Ecu(procedure.getVehicleName(), procedure.getEcuName(),
                procedure.getEcuName(), str);
        if (!checkFlashResponse(result6, str)) {
            return false;
        }
        str = "1101";
        DiagHexaResult result7 = communication2Ecu(procedure.getVehicleName(), procedure.getEcuName(),
                procedure.getEcuName(), str);
        if (!checkFlashResponse(result7, str)) {
            return false;
        }
        return true;
    }

    /**
     * Shortens text for error messages. A 250-character string becomes its first 200 characters
     * plus "...", which is 203 characters. Null or empty input is returned unchanged.
     */
    private String getStringOf200(String str){
        if (TextUtils.isEmpty(str)) return str;

        if (str.length() > 200) return str.substring(0,200) + "...";

        return str;
    }


    /**
     * Passes only when the result code is 1, the raw bytes are non-empty and the message does not
     * start with "7F". When the result is -1 and the error code is zero or more, the device's own
     * message is reported. Every other failure reports a generic error built from the command, cut
     * to 200 characters. Each failure path sends a failed result to the listener when one is set.
     */
    protected boolean checkFlashResponse(DiagHexaResult diagHexiResult, String cmd) {
        String errorMsg;
        if (diagHexiResult.getResult() == 1 && diagHexiResult.getRawBytes() != null
                && diagHexiResult.getRawBytes().length > 0) {
            if (diagHexiResult.getRawBytes() == null || diagHexiResult.getRawBytes().length == 0) {
                errorMsg = StringResource.get()
                                .getString(R.string.error_brush_fail2,getStringOf200(cmd));

                logger.error(errorMsg);
                if (this.ecuProgramListener != null) {
                    this.ecuProgramListener.programResult(generateStepExecResult(false,errorMsg));
                }
                return false;
            } else {
                if (!diagHexiResult.getMessage().startsWith("7F")) {
                    return true;
                } else {
                    errorMsg = StringResource.get().getString(R.string.error_brush_fail1, getStringOf200(diagHexiResult.getMessage()));
                    logger.error(errorMsg);
                    if (this.ecuProgramListener != null) {
                        this.ecuProgramListener.programResult(generateStepExecResult(false,errorMsg));
                    }
                    return false;
                }
            }
        } else {
            if (diagHexiResult.getResult() == -1 && diagHexiResult.getErrorCode() >= 0) {
                logger.error(diagHexiResult.getMessage());
                if (this.ecuProgramListener != null) {
                    this.ecuProgramListener.programResult(generateStepExecResult(false, diagHexiResult.getMessage()));
                }
                return false;
            } else {
                if (this.ecuProgramListener != null) {
                    errorMsg = StringResource.get().getString(R.string.error_brush_fail2, getStringOf200(cmd));
                    this.ecuProgramListener.programResult(generateStepExecResult(false, errorMsg));
                }
                return false;
            }
        }
    }

    protected DiagHexaResult communication2Ecu(String vehicleName, String ecuName, String targetEcuName, String strCmd) {
        // Uses functional addressing only when the step's flag parses as true. Boolean.valueOf
        // ignores case, so "TRUE" also counts. The procedure's ECU name is passed both as the ECU
        // and as the target.
        boolean useFunctionalAddr = false;
        if (!TextUtils.isEmpty(step.getFunctionalAddressEnable()) && Boolean.valueOf(step.getFunctionalAddressEnable()))
            useFunctionalAddr = true;
        DiagHexaResult diagHexaResult = DiagFactory.get().diagHexa(vehicleName,
                ecuName,
                targetEcuName,
                strCmd,
                useFunctionalAddr);
        return diagHexaResult;
    }

    @Deprecated
    protected Map<String, StringBuilder> megreData(Map<String, StringBuilder> hmDataMap) {
        Map<String, StringBuilder> sortDataMap = new HashMap<>();
        String[] mapKeys = hmDataMap.keySet().toArray(new String[hmDataMap.keySet().size()]);
        Arrays.sort(mapKeys);
        int MapSize = mapKeys.length;
        List<Boolean> flagList = new ArrayList<>();
        for (int i = 0; i < MapSize; i++) {
            StringBuilder strDataSb = new StringBuilder();
            StringBuilder curDataSb = new StringBuilder();
            if (hmDataMap.get(mapKeys[i]).length() != 0) {
                strDataSb.append(hmDataMap.get(mapKeys[i]));
                curDataSb.append(hmDataMap.get(mapKeys[i]));
                long startAddr = Long.parseLong(mapKeys[i], 16);
                for (int j = i + 1; j < MapSize; j++) {
                    long nextStartAddr = Long.parseLong(mapKeys[j], 16);
                    StringBuilder nextSb = hmDataMap.get(mapKeys[j]);
                    if (nextSb.length() != 0) {
                        if (startAddr + (strDataSb.length()) / (long) 2 == nextStartAddr) {
                            strDataSb.append(nextSb);
                            hmDataMap.get(mapKeys[j]).setLength(0);
                            break;
                        }
                    }
                }
                hmDataMap.put(mapKeys[i], strDataSb);
                if (curDataSb.toString().equals(strDataSb.toString())) {
                    flagList.add(true);
                }
            }
        }
        for (int m = 0; m < mapKeys.length; m++) {
            if (!sortDataMap.containsKey(mapKeys[m])) {
                if (hmDataMap.get(mapKeys[m]).length() > 0) {
                    sortDataMap.put(mapKeys[m], hmDataMap.get(mapKeys[m]));
                }

            }
        }
        if (flagList.size() == sortDataMap.size()) {
            return sortDataMap;
        } else {
            return megreData(sortDataMap);
        }
    }


    public EcuProgramListener getEcuProgramListener() {
        return ecuProgramListener;
    }

    public void setEcuProgramListener(EcuProgramListener ecuProgramListener) {
        this.ecuProgramListener = ecuProgramListener;
    }

    public String getDriverFilePath() {
        return driverFilePath;
    }

    public String[] getAppFilePaths() {
        return appFilePaths;
    }

    public int getSentDataSize() {
        return sentDataSize;
    }

    public void setSentDataSize(int sentDataSize) {
        this.sentDataSize = sentDataSize;
    }

    /**
     * Total data size across all files, used as the base for progress reporting.
     */
    protected abstract int getBrushDataTotalSize();

    /**
     * Receives the total size once, progress updates from subclasses, and one final result per
     * run, either success or the first failure.
     */
    public interface EcuProgramListener{
        void programResult(StepExecResult result);
        void publishProgress(int progress);
        void programTotalDataSize(int totalSize);
    }

}
