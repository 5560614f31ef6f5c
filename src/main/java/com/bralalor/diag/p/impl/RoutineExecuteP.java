/*
 * Loads a routine's XML definition, shows its SET steps as a status list, and runs the routine
 * through a RoutineFlowAnalyzer on background AsyncTasks. The calls must come in order: init()
 * first, then setContext and setV, setRoutine, loadRoutineStep, and only then executeRoutine.
 * init() creates the analyzer and gets the app presenter; loadRoutineStep fills procedure and
 * routineSteps when it finishes. During a run the analyzer hands each custom step type back
 * through ICustAnalyzerFunc. A handler either sends a request to the ECU, reads or writes the
 * analyzer's shared key-value map, or shows a dialog. It ends the step with execStepFinish, which
 * dialog steps call from their listener instead of from the handler.
 */
package com.bralalor.diag.p.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velrezo.baselib.utils.HexString;
import com.velrezo.baselib.utils.XmlUtils;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.bo.Routine;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.constant.DialogType;
import com.bralalor.diag.exception.DiagException;
import com.bralalor.diag.func.BeanConvert;
import com.bralalor.diag.func.ICustAnalyzerFunc;
import com.bralalor.diag.func.IRoutineFlowAnalyzer;
import com.bralalor.diag.func.RoutineFlowAnalyzer;
import com.bralalor.diag.func.RoutineFlowAnalyzerListener;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IRoutineExecuteP;
import com.bralalor.diag.utils.AmkHelper;
import com.bralalor.diag.utils.AndroidTools;
import com.bralalor.diag.utils.PinEskHelper;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.utils.StringUtils;
import com.bralalor.diag.v.IRoutineExecuteActivity;
import com.bralalor.diag.v.IV;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.OnProgressDialogListener;
import com.bralalor.diag.vo.RoutineExecResult;
import com.bralalor.diag.vo.RoutineStep;
import com.bralalor.diag.vo.StepExecResult;
import com.bralalor.diag.xmlbean.CaseEntity;
import com.bralalor.diag.xmlbean.RoutineXmlBean;
import com.bralalor.diag.xmlbean.Step;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.VinWriteData;
import com.hh.diagapi.bean.VinWriteDataResp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 例行测试执行
 */
public class RoutineExecuteP extends BroadcastReceiver implements IRoutineExecuteP, RoutineFlowAnalyzerListener {

    /**
     * Used only to trace the type of each custom step, and only when trace logging is on.
     */
    private static Logger logger = LogManager.getLogger(RoutineExecuteP.class);

    /**
     * activity引用
     */
    private IRoutineExecuteActivity iRoutineExecuteActivity;
    /**
     * Routine chosen by setRoutine; its path names the XML file that loadRoutineStep parses, and
     * most getters return "" while it is null.
     */
    private Routine routine;
    /**
     * Status rows for the SET steps of the loaded procedure only, built on the UI thread in
     * onPostExecute; null until a load completes, and executeRoutine does nothing useful while it
     * is null.
     */
    private List<RoutineStep> routineSteps;
    private Context mContext;
    /**
     * Kept so cancelLoadRoutineStep can cancel the running parse; reset to null after cancelling.
     */
    private AsyncTask<Void, Void, Procedure> loadRoutineStepTask;
    /**
     * Kept so stopExecuteRoutine can cancel it; a new task replaces it on each executeRoutine
     * call.
     */
    private AsyncTask<Void, Void, RoutineExecResult> executeRoutineTask;
    /**
     * Created in init() with this presenter as its listener, so init() must run before
     * executeRoutine or stopExecuteRoutine.
     */
    private IRoutineFlowAnalyzer iRoutineFlowAnalyzer;
    /**
     * Procedure parsed from the routine XML, assigned on the UI thread in onPostExecute and handed
     * to executeFlow; it may be null if parsing failed.
     */
    private Procedure procedure;
    /**
     * App-wide presenter from PFactory, set in init(); supplies the current vehicle, account, ECU
     * full names and localized text.
     */
    private IDiagTesterAppP iDiagTesterAppP;
    /**
     * Set to true by the progress dialog's cancel callback and read by readProgress on the next
     * poll; readProgress resets it to false when it opens the dialog.
     */
    private boolean isCancelProgressDialog;

    @Override
    public void setRoutine(Routine routine) {
        this.routine = routine;
    }

    @Override
    public Routine getRoutine() {
        return this.routine;
    }

    /**
     * Joins the ECU short name with the full name from the app presenter, e.g. "ABC" and "Body
     * Unit" give "ABC-Body Unit"; needs init() to have set iDiagTesterAppP.
     */
    @Override
    public String getEcuFullName() {
        if (routine == null) {
            return "";
        }
        return routine.getEcuName() + "-" + iDiagTesterAppP.getEcuFullName(routine.getEcuName());
    }

    @Override
    public String getRoutineName() {
        if (routine == null) {
            return "";
        }
        return this.routine.getName();
    }

    /**
     * Parses the routine XML off the UI thread, then fixes the vehicle name on the UI thread,
     * keeps the procedure, and gives the activity one row per SET step; a null routine makes it a
     * no-op.
     */
    @Override
    public void loadRoutineStep() {
        if (routine == null) {
            return;
        }
        loadRoutineStepTask = new AsyncTask<Void, Void, Procedure>() {
            // Runs on the AsyncTask worker thread; an IOException from the parse is printed and
            // yields null, which the UI-thread steps below accept.
            @Override
            protected Procedure doInBackground(Void... voids) {
                Procedure procedure = null;
                try {
                    // mContext is needed here, so setContext must be called before loading.
                    RoutineXmlBean routineXmlBean = XmlUtils.parseFromXml(mContext, RoutineXmlBean.class, routine.getPath());
                    //目前只有一个procedure
                    procedure = convert2Procedure(routineXmlBean);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return procedure;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            // Runs on the UI thread after a successful or failed parse; with a null procedure the
            // list becomes empty and is still pushed to the activity, so the screen clears.
            @Override
            protected void onPostExecute(Procedure procedure) {
                super.onPostExecute(procedure);
                correctProcedure(procedure);
                RoutineExecuteP.this.procedure = procedure;
                routineSteps = new ArrayList<>();
                addSetStep(routineSteps, procedure);
                if (iRoutineExecuteActivity != null) {
                    iRoutineExecuteActivity.refreshRoutineSteps(routineSteps);
                }
            }

            // 更正procedure信息
            private void correctProcedure(Procedure procedure) {
                // Only a routine whose path ends in one of two file names and whose ECU name
                // equals one fixed value gets a vehicle name rewritten; every other routine keeps
                // the name from the XML.
                if (procedure == null || routine == null || TextUtils.isEmpty(routine.getPath())) {
                    return;
                }
                String routinePath = routine.getPath();
                if (!(routinePath.endsWith("ResetEcu.xml") || routinePath.endsWith("WriteVIN.xml"))) {
                    return;
                }
                if (TextUtils.isEmpty(procedure.getEcuName())
                        || !procedure.getEcuName().equals("UP6_CAN")) {
                    return;
                }
                // Without a current vehicle there is no model to map, so the XML vehicle name
                // stays.
                Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
                if(vehicle == null){
                    return;
                }
                String vehicleModel = vehicle.getModel();
                // An empty model falls back to a default name; listed models copy the model string
                // into the procedure. Two listed models and any unlisted model leave the parsed
                // name as it is.
                if(TextUtils.isEmpty(vehicleModel)){
                    procedure.setVehicleName("700CL");
                } else if (!TextUtils.isEmpty(vehicleModel) && "700CL".equals(vehicleModel)) {
                    procedure.setVehicleName("700CL");
                } else if (!TextUtils.isEmpty(vehicleModel) && "6L30".equals(vehicleModel)) {
                    procedure.setVehicleName("6L30");
                } else if (!TextUtils.isEmpty(vehicleModel) && "6L32".equals(vehicleModel)) {
                    procedure.setVehicleName("6L32");
                } else if (!TextUtils.isEmpty(vehicleModel) && "TRAIL800".equals(vehicleModel)) {
                    procedure.setVehicleName("TRAIL800");
                } else if (!TextUtils.isEmpty(vehicleModel) && "Z10".equals(vehicleModel)) {
                    procedure.setVehicleName("Z10");
                } else if (!TextUtils.isEmpty(vehicleModel) && "X6".equals(vehicleModel)) {
                    // 保持原车型名称
                } else if (!TextUtils.isEmpty(vehicleModel) && "U6U10".equals(vehicleModel)) {
                    // 保持原车型名称
                } else if (!TextUtils.isEmpty(vehicleModel) && "UFORCE600 (CF600UU)".equals(vehicleModel)) {
                    procedure.setVehicleName("UFORCE600 (CF600UU)");
                } else if (!TextUtils.isEmpty(vehicleModel) && "UFORCE1000 (CF1000UU)".equals(vehicleModel)) {
                    procedure.setVehicleName("UFORCE1000 (CF1000UU)");
                } else if (!TextUtils.isEmpty(vehicleModel) && "UFORCE1000 (CF1000UTR-3)".equals(vehicleModel)) {
                    procedure.setVehicleName("UFORCE1000 (CF1000UTR-3)");
                }
            }

            // Keeps only steps whose type is "SET" and wraps each in a RoutineStep with state 0
            // (not started). The Step object itself is stored, so updateStepState can later match
            // it by reference.
            private void addSetStep(List<RoutineStep> routineSteps, Procedure procedure) {
                List<Step> list = procedure == null ? null : procedure.getStepList();
                if (list == null) {
                    return;
                }
                for (Step s : list) {
                    // A step with a null type would throw here; other step types run during
                    // execution but never get a row.
                    if (s.getStepType().equals("SET")) {
                        RoutineStep routineStep = new RoutineStep();
                        routineStep.setState(0);
                        routineStep.setStep(s);
                        routineSteps.add(routineStep);
                    }
                }
            }

            /**
             * 将XML bean转换成内部流转的数据结构
             */
            private Procedure convert2Procedure(RoutineXmlBean routineXmlBean) {
                // Walks vehicle → ecu → procedure in the XML bean and returns null if the vehicle
                // or ecu element is missing; the vehicle and ECU names are passed along so the
                // Procedure carries them.
                RoutineXmlBean.Vehicle v = routineXmlBean.getVehicle();
                if (v == null) {
                    return null;
                }
                RoutineXmlBean.Ecu ecu = v.getEcu();
                if (ecu == null) {
                    return null;
                }
                RoutineXmlBean.Procedure procedure = ecu.getProcedure();
                return BeanConvert.convertProcedure(v.getName(), ecu.getEcuName(), procedure);
            }
        };
        loadRoutineStepTask.execute();
    }

    /**
     * Cancels with interruption; a cancelled AsyncTask skips onPostExecute, so routineSteps and
     * procedure keep their previous values.
     */
    @Override
    public void cancelLoadRoutineStep() {
        if (loadRoutineStepTask != null) {
            loadRoutineStepTask.cancel(true);
            loadRoutineStepTask = null;
        }
    }

    /**
     * Runs the whole procedure on a worker thread; the analyzer calls back into the switch below
     * for step types it does not handle itself. The result goes to the activity on the UI thread.
     */
    @Override
    public void executeRoutine() {
        executeRoutineTask = new AsyncTask<Void, Void, RoutineExecResult>() {
            @Override
            protected RoutineExecResult doInBackground(Void... voids) {
                RoutineExecResult routineExecResult = new RoutineExecResult();
                // Returns an empty result when no steps have been loaded yet, so executeRoutine is
                // effectively a no-op before loadRoutineStep finishes.
                if(routineSteps == null){
                    return routineExecResult;
                }
                try {
                    // Clears the step that was marked running in the previous run, so the first
                    // updateStepState of this run does not mark an old row as done.
                    preRoutineStep = null;
                    // Blocks this worker thread until the flow ends; ECU traffic, Thread.sleep
                    // retries and the synchronous upload below all run here.
                    routineExecResult = iRoutineFlowAnalyzer.executeFlow(procedure,
                            new ICustAnalyzerFunc() {
                                @Override
                                public void executeStep(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) throws DiagException {
                                    if (logger.isTraceEnabled()) {
                                        logger.trace("cust step: " + step.getStepType());
                                    }
                                    // Matching is exact and case-sensitive; a null step type would
                                    // throw NullPointerException at the switch.
                                    switch (step.getStepType()) {
                                        case "INPUT_PWD":
                                            inputPwd(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "GETVIN":
                                            getAndSetVin(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "GETPIN":
                                            getAndSetPin(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "GETSK":
                                            getAndSetSk(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "GETAMK":
                                            getAndSetAMK(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "GETCONFIG":
                                            getAndSetConfig(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "READPROGRESS":
                                            readProgress(true, procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "WRITESHOW":
                                            writeShow(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "READSHOW":
                                            readShow(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "READ_VIN":
                                            readVin(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "READ_NFC_KEY_SHOW":// NFC钥匙记忆
                                            readNfcKeyCountShow(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "READ_FR_WHEEL_ID_SHOW":// 前后轮轮速轮齿
                                            readFRWheelIdShow(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "SPINNER_DIALOG":
                                            showSpinnerDialog(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "ITEM_SELECTED_DIALOG":
                                            showItemSelectedDiaglog(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "COUNT_DOWN_DIALOG":
                                            showCountDownDialog(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "SUPPLEMENT_STR":
                                            supplementStr(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "SPINNER_VALUE_INPUT_DIALOG":
                                            showValueInputSpinnerDiaglog(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "READ_ONLY_CARE_DATA":
                                            readOnlyCareData(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "UPLOAD_VIN_WRITE_DATA":
                                            uploadVinWriteData(procedure, step, routineFlowAnalyzer);
                                            break;
                                        case "INPUT_TIRE_PRESSURE":
                                            getAndSetTirePressure(procedure, step, routineFlowAnalyzer);
                                            break;
                                        // Unknown types end the step as a failure whose message
                                        // names the type, instead of throwing.
                                        default:
                                            // 步骤结束
                                            StepExecResult stepExecResult = new StepExecResult();
                                            stepExecResult.setSuccess(false);
                                            stepExecResult.setMessage(StringResource.get().getString(R.string.have_no_match_step_type, step.getStepType()));
                                            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                                            break;
                                    }
                                }
                            });
                } catch (DiagException e) {
                    // Only DiagException is turned into a failed result; other exceptions from the
                    // handlers are not caught here.
                    routineExecResult.setSuccess(false);
                    routineExecResult.setMessage(e.getMessage());
                }
                return routineExecResult;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            // Marks the running row as done (2) or failed (3) from the overall result, then
            // reports success and message. A cancelled task does not reach this method.
            @Override
            protected void onPostExecute(RoutineExecResult routineExecResult) {
                super.onPostExecute(routineExecResult);
                updateWaitStateByExecRet(routineExecResult.isSuccess());
                if (iRoutineExecuteActivity != null) {
                    iRoutineExecuteActivity.updateRoutineExecuteResult(routineExecResult.isSuccess(), routineExecResult.getMessage());
                }
            }
        };
        executeRoutineTask.execute();
    }

    /**
     * Builds a write command from REQUEST_CMD and a value taken from the shared map, optionally
     * converts and pads it, sends it, and judges the response against the positive and negative
     * prefixes. An optional slice of a positive reply is stored under SETVALUE.
     */
    private void writeShow(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) throws DiagException {
        StepExecResult stepExecResult = new StepExecResult();
        String reqCmd = step.getRequestCMD();
        String ecuName = !TextUtils.isEmpty(step.getEcuOverride()) ? step.getEcuOverride() : procedure.getEcuName();
        // A missing GETVALUE key becomes "" so the map lookup still runs; the value must be a
        // String or the cast throws ClassCastException.
        String getValueKey = step.getGetValue() == null ? "" : step.getGetValue();
        Object obj = routineFlowAnalyzer.getValueInMap(getValueKey);
        String value = (String) obj;
        // Trimming happens before the empty check, so a value of only spaces fails the step as
        // empty data.
        if (!TextUtils.isEmpty(value)) {
            value = value.trim();
        }
        if (TextUtils.isEmpty(value)) {
            //数据输入值错误
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_write_data_empty, reqCmd));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        } else {
            // 根据步骤配置类型转换输入值
            if (!TextUtils.isEmpty(step.getParaType())) {
                // DEC2HEX turns decimal text into lowercase hex, e.g. "255" → "ff", which the
                // uppercasing below turns into "FF". Non-numeric text throws
                // NumberFormatException. Unknown ParaType values leave the text unchanged.
                switch (step.getParaType()) {
                    case "DEC2HEX":
                        int inputValueDec2Hex = Integer.parseInt(value);
                        value = Integer.toHexString(inputValueDec2Hex);
                        break;
                    case "ASCII2HEX":
                        String inputValueASCII2HEX = value;
                        value = HexString.asciiToHex(inputValueASCII2HEX);
                        break;
                }
            }
            // 追加数据
            String appendValue = step.getAppendValue();
            if (!TextUtils.isEmpty(appendValue)) {
                value = value + appendValue.trim();
            }
            // 根据配置的数据长度固定返回数据
            if (step.getLength() > 0) {
                // With LENGTH 4, "12345" is cut to "1234", and a shorter value is handed to
                // HexString.fixWithZeroInHigh to reach 4 characters. LENGTH 0 or less skips this
                // step.
                if (value.length() > step.getLength()) {
                    value = value.substring(0, step.getLength());
                } else if (value.length() < step.getLength()) {
                    value = HexString.fixWithZeroInHigh(step.getLength(), value);
                }
            }
        }
        // The data is appended straight after the request bytes, with no separator.
        String cmd = reqCmd + value;
        // VCU_EAE0_CAN/VCU_CAN:写入VIN的数据不足56个字符时,用20补齐
        if(("VCU_EAE0_CAN".equals(ecuName) || "VCU_CAN".equals(ecuName)) && cmd.startsWith("2EF191")){
            // Pads the data part after the first six characters with "20" pairs up to 56
            // characters. With a 40-character command, needLen is 56-34=22, so 11 pairs are added.
            // An odd needLen adds one character less.
            int needLen = 56 - (cmd.length() - 6);
            if(needLen < 0){
                needLen = 0;
            }
            for(int i=0;i<needLen/2;i++){
                cmd += "20";
            }
        }
        //转换为大写
        cmd = cmd.toUpperCase();
        // The ECU name is passed twice, once in each ECU-name argument; ECU_OVERRIDE on the step
        // replaces the procedure's ECU for this request only.
        DiagHexaResult response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
        String recvMessage = response.getMessage();
        // Without a configured POS_RESPONSE the expected prefix comes from
        // StringUtils.getUdsPosResponse(cmd); the negative prefix defaults to "7F".
        String posResp = !TextUtils.isEmpty(step.getPosResponse()) ? step.getPosResponse() : StringUtils.getUdsPosResponse(cmd);
        String negResp = !TextUtils.isEmpty(step.getNegResponse()) ? step.getNegResponse() : "7F";
        if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
            //切片
            int cutLen = 0;
            // With SIZE 4 and POSITION 2 after a 6-character prefix, characters 8..11 are stored
            // under SETVALUE. A reply shorter than 12 characters records a cut-failure message.
            if (step.getSize() > 0) {
                if (recvMessage.length() >= (posResp.length() + step.getPosition() + step.getSize())) {
                    cutLen = step.getSize();
                    String sliceValue = recvMessage.substring(posResp.length() + step.getPosition(),
                            posResp.length() + step.getPosition() + cutLen);
                    if (!TextUtils.isEmpty(step.getSetValue())) {
                        routineFlowAnalyzer.setKeyValueInMap(step.getSetValue(), sliceValue);
                    }
                } else {
                    stepExecResult.setSuccess(false);
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_response_cut_fail, cmd, recvMessage, step.getSize()));
                }
            }
            stepExecResult.setSuccess(true);
        } else if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(negResp)) {
            //ignorelist有数据的话并且返回的消息在ignorelist中认为成功
            if (!TextUtils.isEmpty(step.getIgnoreList()) && step.getIgnoreList().contains(recvMessage)) {
                // IGNORELIST is searched with String.contains on the whole reply, so a configured
                // list text that includes the full negative reply counts as success.
                stepExecResult.setSuccess(true);
            } else {
                stepExecResult.setSuccess(false);
                // Two exact negative replies get their own activation-code messages; any other
                // negative reply gets the generic negative-response text with command and reply.
                if("7F2E31".equals(recvMessage)){
                    stepExecResult.setMessage(StringResource.get().getString(R.string.invalid_ecm_activation_code));
                } else if("7F2E13".equals(recvMessage)){
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecm_activation_code_length_incorrect));
                } else {
                    stepExecResult.setSuccess(false);
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_neg_response, cmd, recvMessage));
                }
            }
        } else if (!TextUtils.isEmpty(recvMessage)) {
            // A reply that matches neither prefix fails with the reply shown; an empty reply fails
            // as an invalid response.
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_neg_response, cmd, recvMessage));
        } else {
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.invalid_response, cmd, recvMessage));
        }
        // 步骤结束
        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
    }

    /**
     * Polls a progress value. It slices a status value from the reply, optionally masks it, and
     * picks a case; case "01" with JCONTINUE sleeps and calls itself again to re-read. Only the
     * first call (isShowProgressDialog true) opens the progress dialog; the recursive calls pass
     * false so the same dialog is reused.
     */
    private void readProgress(boolean isShowProgressDialog, Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) throws DiagException {
        StepExecResult stepExecResult = new StepExecResult();
        String cmd = step.getRequestCMD();
        String ecuName = !TextUtils.isEmpty(step.getEcuOverride()) ? step.getEcuOverride() : procedure.getEcuName();
        // Each poll sends the same REQUEST_CMD unchanged.
        DiagHexaResult response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
        String recvMessage = response.getMessage();
        String posResp = !TextUtils.isEmpty(step.getPosResponse()) ? step.getPosResponse() : StringUtils.getUdsPosResponse(cmd);
        String negResp = !TextUtils.isEmpty(step.getNegResponse()) ? step.getNegResponse() : "7F";
        if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
            //切片
            //若响应长度足够,截取结果
            if (recvMessage.length() >= (posResp.length() + step.getPosition() + step.getSize())) {
                // The status value is SIZE characters starting POSITION characters after the
                // positive prefix, e.g. prefix "71", POSITION 0, SIZE 2 on "710155" gives "01".
                String value = recvMessage.substring(posResp.length() + step.getPosition(),
                        posResp.length() + step.getPosition() + step.getSize());
                // 掩码处理
                String mask = step.getMask();
                // Both texts are parsed as hex and ANDed, e.g. mask "F0" on "13" gives 0x10 →
                // "10". Integer.toHexString gives no leading zero, so results below 0x10 come out
                // as one digit.
                if (!TextUtils.isEmpty(mask) && !TextUtils.isEmpty(value)) {
                    int maskIntVal = Integer.parseInt(mask, 16);
                    int responseIntVal = Integer.parseInt(value, 16);
                    int maskResult = maskIntVal & responseIntVal;
                    value = Integer.toHexString(maskResult);
                }
                // 按JCase处理: 01 可继续读取进度, 其余结束步骤
                if (step.getCaseListBean() != null && step.getCaseListBean().getCaseList() != null
                        && step.getCaseListBean().getCaseList().size() > 0) {
                    // The last case in the list is the fallback when no JCASE equals the status
                    // value.
                    CaseEntity currCase = step.getCaseListBean().getCaseList().get(step.getCaseListBean().getCaseList().size() - 1);
                    for (CaseEntity caseEntity : step.getCaseListBean().getCaseList()) {
                        if (value.equals(caseEntity.getJcase())) {
                            currCase = caseEntity;
                            break;
                        }
                    }
                    // "01" is the only case that can poll again; every other case closes the
                    // dialog and finishes the step.
                    if ("01".equals(currCase.getJcase())) {
                        //刷新状态重新读取
                        int readValueCount = routineFlowAnalyzer.getReadCompareCount();
                        // With a positive RETRY_COUNT, polling continues while the analyzer's read
                        // counter is at most that count, e.g. 3 allows counters 0..3. A
                        // RETRY_COUNT of 0 or less polls until another case matches or the user
                        // cancels.
                        boolean continueRead = (currCase.isJcontinue() && currCase.retryCount > 0 && readValueCount <= currCase.retryCount)
                                || (currCase.isJcontinue() && currCase.retryCount <= 0);
                        if (continueRead) {
                            try {
                                // The case INTERVAL in milliseconds between polls; an interrupt
                                // from cancelling the task is printed and the poll continues.
                                Thread.sleep(currCase.getInterval());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The counter lives in the analyzer, so it persists across the
                            // recursive calls of this step.
                            routineFlowAnalyzer.setReadCompareCount(readValueCount + 1);
                            //重新读取进度
                            if (recvMessage.length() < posResp.length() + step.getPosition() + step.getSize() + 2) {
                                // The progress byte sits in the two characters right after the
                                // status slice; a reply too short to hold them closes the dialog
                                // and fails the step.
                                if (iRoutineExecuteActivity != null) {
                                    iRoutineExecuteActivity.closeProgressDialog();
                                }
                                stepExecResult.setSuccess(false);
                                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_value_size_not_match, cmd));
                                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                                return;
                            }
                            // Parsed as hex, e.g. "4B" → 75, and published as the progress against
                            // a maximum of 100.
                            int calibrationCurrVal = Integer.parseInt(recvMessage.substring(posResp.length() + step.getPosition() + step.getSize(), posResp.length() + step.getPosition() + step.getSize() + 2), 16);
                            if (iRoutineExecuteActivity != null) {
                                // The dialog is created once per step; resetting the cancel flag
                                // here stops a cancel from an earlier dialog from ending this one.
                                if (isShowProgressDialog) {
                                    isCancelProgressDialog = false;
                                    this.iRoutineExecuteActivity.showProgressDialog(step.getCnEnText(), 100, new OnProgressDialogListener() {
                                        @Override
                                        public void finish() {
                                        }

                                        @Override
                                        public void cancel() {
                                            isCancelProgressDialog = true;
                                        }
                                    });
                                }
                                // A cancel from the dialog takes effect at the next poll, not
                                // immediately, and ends the step as failed.
                                if (isCancelProgressDialog) {
                                    stepExecResult.setSuccess(false);
                                    stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_read_calibration_result));
                                    routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                                } else {
                                    this.iRoutineExecuteActivity.publishProgress(calibrationCurrVal);
                                    // Each further poll is a nested call, and this return stops
                                    // the caller from finishing the step a second time.
                                    readProgress(false, procedure, step, routineFlowAnalyzer);
                                    //避免执行下面操作
                                    return;
                                }
                            } else {
                                // Without an activity no progress can be shown, so a step that
                                // wants to keep polling fails instead.
                                stepExecResult.setSuccess(false);
                                stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_with_not_progress_dialog));
                                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                            }
                            return;
                        } else {
                            // Case "01" without permission to continue (JCONTINUE false or retries
                            // used up) closes the dialog and finishes with the case's JRETURN and
                            // text.
                            if (iRoutineExecuteActivity != null) {
                                iRoutineExecuteActivity.closeProgressDialog();
                            }
                        }
                        stepExecResult.setSuccess(currCase.isJreturn());
                        stepExecResult.setMessage(currCase.getCnEnText());
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    } else if ("02".equals(currCase.getJcase())) {
                        // Case "02" finishes like the other end cases, except the message ends
                        // with " : ".
                        if (iRoutineExecuteActivity != null) {
                            iRoutineExecuteActivity.closeProgressDialog();
                        }
                        stepExecResult.setSuccess(currCase.isJreturn());
                        stepExecResult.setMessage(currCase.getCnEnText() + " : ");
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    } else {
                        // Any other matched or fallback case ends the step with that case's
                        // JRETURN as the success flag and its text as the message.
                        if (iRoutineExecuteActivity != null) {
                            iRoutineExecuteActivity.closeProgressDialog();
                        }
                        stepExecResult.setSuccess(currCase.isJreturn());
                        stepExecResult.setMessage(currCase.getCnEnText());
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    }
                } else {
                    // With no cases configured, success requires CODEDVALUE to equal the whole
                    // reply, not the slice.
                    if (iRoutineExecuteActivity != null) {
                        iRoutineExecuteActivity.closeProgressDialog();
                    }
                    //其他情况判断condeValue,相等则成功
                    if (!TextUtils.isEmpty(step.getCodedValue())
                            && step.getCodedValue().equals(recvMessage)) {
                        stepExecResult.setSuccess(true);
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    } else {
                        stepExecResult.setSuccess(false);
                        stepExecResult.setMessage(StringResource.get().getString(R.string.step_no_config_compare_value, cmd));
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    }
                }
            } else {
                //接收到不满足需要长度的数据，不进行截取
                stepExecResult.setSuccess(false);
                // A positive reply too short for POSITION+SIZE fails the step without closing the
                // dialog.
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_value_size_not_match, cmd));
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            }
        } else if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(negResp)) {
            // NEG_MESSAGE, when configured, replaces the generic negative-response text.
            if (iRoutineExecuteActivity != null) {
                iRoutineExecuteActivity.closeProgressDialog();
            }
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(!TextUtils.isEmpty(step.getNegMessage()) ? step.getNegMessage() : StringResource.get().getString(R.string.ecu_read_neg_response, cmd));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        } else {
            // Covers empty replies and replies that match neither prefix.
            if (iRoutineExecuteActivity != null) {
                iRoutineExecuteActivity.closeProgressDialog();
            }
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(!TextUtils.isEmpty(step.getNegMessage()) ? step.getNegMessage() : StringResource.get().getString(R.string.ecu_read_not_response, cmd));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        }
    }

    /**
     * 执行输入密码步骤
     */
    private void inputPwd(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        // Shows a password dialog with the step TEXT; the step finishes only when the user
        // confirms or cancels.
        showDialog(DialogType.INPUT_PWD, procedure.getVehicleName(), procedure.getEcuName(), step.getText(), new OnDialogClickListener() {
            @Override
            public void confirm(String value) {
                //密码验证
                String regCheck = step.getRegCheck();
                // String.matches must match the whole input, and an empty REGCHECK accepts any
                // input; on success the entered text becomes the step message.
                if (TextUtils.isEmpty(regCheck) || value.matches(regCheck)) {
                    //密码通过
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setSuccess(true);
                    stepExecResult.setMessage(value);
                    routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                } else {
                    //提示密码错误
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setSuccess(false);
                    stepExecResult.setMessage(StringResource.get().getString(R.string.incorrect_pwd));
                    routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                }
            }

            // Cancelling fails the step, so the flow can treat it like a wrong password.
            @Override
            public void cancel() {
                StepExecResult stepExecResult = new StepExecResult();
                stepExecResult.setSuccess(false);
                stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_pwd_input));
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            }
        });
    }

    /**
     * 从车进行VIN获取并设置给变量
     * 1、读取SETVALUE的值作为key
     * 2、读取当前车型VIN
     * 3、设置key-VIN到变量Map
     * 4、步骤执行结束
     * 异常中断流程：
     * 1、key为空
     * 2、当前未连接车辆
     */
    private void getAndSetVin(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        //key必须配置
        String key = step.getSetValue();
        // Without a SETVALUE key there is nowhere to store the VIN, so the step fails before
        // touching the vehicle.
        if (TextUtils.isEmpty(key)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_get_vin_no_config_key));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        // The VIN comes from the app's current vehicle object; no ECU request is sent.
        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        if (vehicle == null) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_get_vin_no_vehicle));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        // The VIN is stored as given, even if it is null or empty, and the step still succeeds.
        String vin = vehicle.getVin();
        //设置VIN
        routineFlowAnalyzer.setKeyValueInMap(key, vin);
        //成功，流程继续
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(true);
        //步骤结束
        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
    }


    /**
     * Derives a PIN from a map value with PinEskHelper.getPin and stores it under SETVALUE; both
     * the SETVALUE and GETVALUE keys must be configured.
     */
    private void getAndSetPin(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        //key必须配置
        String key = step.getSetValue();
        if (TextUtils.isEmpty(key)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_get_pin_no_config_key));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        String getValueKey = step.getGetValue();
        if (TextUtils.isEmpty(getValueKey)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_get_pin_no_config_getvaluekey));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }

        // The source value is not checked for emptiness before it is passed to
        // PinEskHelper.getPin.
        String value = (String) routineFlowAnalyzer.getValueInMap(getValueKey);

        // The PIN is stored and the step succeeds whatever getPin returns.
        String pin = PinEskHelper.getPin(value);

        //设置
        routineFlowAnalyzer.setKeyValueInMap(key, pin);
        //成功，流程继续
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(true);
        //步骤结束
        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
    }

    /**
     * Reads a VIN held as hex text from the map and decodes it to ASCII. It derives a PIN from the
     * decoded VIN, then an ESK from the PIN and part of the VIN, and stores the ESK hex under
     * SETVALUE.
     */
    private void getAndSetSk(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        //key必须配置
        String key = step.getSetValue();
        if (TextUtils.isEmpty(key)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_get_sk_no_config_key));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        String getKey = step.getGetValue();
        if (TextUtils.isEmpty(getKey)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_get_sk_no_config_getkey));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        // The map value must be a String; a value of another type throws ClassCastException.
        Object obj = routineFlowAnalyzer.getValueInMap(getKey);
        String value = (String) obj;

		if (TextUtils.isEmpty(value)) {
			// 步骤结束
			StepExecResult stepExecResult = new StepExecResult();
			stepExecResult.setSuccess(false);
			stepExecResult.setMessage(StringResource.get().getString(R.string.vin_not_obtained));
			routineFlowAnalyzer.execStepFinish(stepExecResult, step);
			return;
		} else {
			//VIN解码为ASCII码
			value = HexString.hexStr2ASCII(value);
			// Length is checked after decoding, so 34 hex characters that decode to 17 characters
			// pass.
			if (value.length() != 17) {
				// 步骤结束
				StepExecResult stepExecResult = new StepExecResult();
				stepExecResult.setSuccess(false);
				stepExecResult.setMessage(StringResource.get().getString(R.string.vin_length_invalid));
				routineFlowAnalyzer.execStepFinish(stepExecResult, step);
				return;
			}
		}

        //根据VIN 获取PIN
        String pin = AmkHelper.getPin(value);
        // An empty PIN from AmkHelper.getPin stops the step before the ESK is computed.
        if (TextUtils.isEmpty(pin)) {
            //PIN计算错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.pin_is_empty));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
		String eskHex = "";
        try {
        	// The id is the VIN character at index 4 followed by the characters from index 11 on,
        	// 7 characters for a 17-character VIN.
        	final String id = value.substring(4, 5) + value.substring(11);
			final String basel = pin.toUpperCase();
			eskHex = AmkHelper.getESK(id, basel);
		} catch (Exception e) {

		}
        // Any exception from getESK is swallowed and leaves eskHex empty, so it surfaces here as a
        // failure with the SK-empty message.
        if (TextUtils.isEmpty(eskHex)) {
            //ESK计算错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.sk_is_empty));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        //设置SK
        routineFlowAnalyzer.setKeyValueInMap(key, eskHex);
        //成功，流程继续
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(true);
        // The ESK hex is shown in the step message as well as stored in the map.
        stepExecResult.setMessage("SK: " + eskHex);
        //步骤结束
        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
    }

    /**
     * Computes the ESK the same way as getAndSetSk and stores only its tail as the AMK under
     * SETVALUE. The VIN in the map is used as plain text and is not hex-decoded first.
     */
    private void getAndSetAMK(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        //key必须配置
        String key = step.getSetValue();
        if (TextUtils.isEmpty(key)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_get_amk_no_config_key));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        String getKey = step.getGetValue();
        if (TextUtils.isEmpty(getKey)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_get_amk_no_config_getkey));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        Object obj = routineFlowAnalyzer.getValueInMap(getKey);
        // The value must already be the 17-character VIN text; hex text of the VIN would fail the
        // length check.
        String value = (String) obj;

        if (TextUtils.isEmpty(value)) {
            // 步骤结束
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.vin_not_obtained));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        } else {
            // Unlike getAndSetSk, no hex decoding happens before this check.
            if (value.length() != 17) {
                // 步骤结束
                StepExecResult stepExecResult = new StepExecResult();
                stepExecResult.setSuccess(false);
                stepExecResult.setMessage(StringResource.get().getString(R.string.vin_length_invalid));
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                return;
            }
        }

        //根据VIN 获取PIN
        String pin = AmkHelper.getPin(value);
        if (TextUtils.isEmpty(pin)) {
            //PIN计算错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.pin_is_empty));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
		String eskHex = "";
        try {
        	// Same id as getAndSetSk: VIN index 4 plus the VIN from index 11 on.
        	final String id = value.substring(4, 5) + value.substring(11);
			final String basel = pin.toUpperCase();
			eskHex = AmkHelper.getESK(id, basel);
		} catch (Exception e) {

		}
        if (TextUtils.isEmpty(eskHex)) {
            //ESK计算错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.amk_is_empty));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }

        String amkHex = null;
        // Keeps the last 12 characters, e.g. a 32-character ESK yields its characters 20..31; an
        // ESK of 12 characters or fewer is used whole.
        if (eskHex.length() > 12) {
            amkHex = eskHex.substring(eskHex.length() - 12);
        } else {
            amkHex = eskHex;
        }
        //设置AMK
        routineFlowAnalyzer.setKeyValueInMap(key, amkHex);
        //成功，流程继续
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(true);
        //步骤结束
        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
    }

    private void getAndSetConfig(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        //key必须配置
        String key = step.getSetValue();
        if (TextUtils.isEmpty(key)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_get_pin_no_config_key));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
    }

    /**
     * Opens the tire-pressure input dialog and stores the confirmed text under SETVALUE unchanged;
     * no key check is made before the dialog opens.
     */
    private void getAndSetTirePressure(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        showDialog(DialogType.INPUT_TIRE_PRESSURE, procedure.getVehicleName(),
                procedure.getEcuName(), "", new OnDialogClickListener() {
                    @Override
                    public void confirm(String value) {
                        //设置
                        String key = step.getSetValue();
                        // The value is stored raw, with none of the factor, ParaType or length
                        // handling the spinner dialogs apply.
                        routineFlowAnalyzer.setKeyValueInMap(key, value);
                        //成功，流程继续
                        StepExecResult stepExecResult = new StepExecResult();
                        stepExecResult.setSuccess(true);
                        stepExecResult.setMessage(value);
                        //步骤结束
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    }

                    @Override
                    public void cancel() {
                        //数据输入取消
                        StepExecResult stepExecResult = new StepExecResult();
                        stepExecResult.setSuccess(false);
                        stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_data_input));
                        //步骤结束
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    }
                });
    }

    /**
     * Cancels the analyzer first, then the task with interruption. Any Thread.sleep in a retry
     * loop is interrupted, and the task's onPostExecute does not run, so rows are not marked done
     * or failed.
     */
    @Override
    public void stopExecuteRoutine() {
        if (executeRoutineTask != null) {
            iRoutineFlowAnalyzer.cancel();
            executeRoutineTask.cancel(true);
            executeRoutineTask = null;
        }
    }

    /**
     * Row most recently marked running (state 1); updateStepState uses it to mark that row done
     * (2) when the next SET step starts, and executeRoutine clears it.
     */
    RoutineStep preRoutineStep = null;

    /**
     * Marks the row that wraps this exact Step object as running and the previously running row as
     * done, then refreshes the activity.
     */
    @Override
    public void updateStepState(Step step) {
        if (routineSteps == null) {
            return;
        }
        for (RoutineStep rs : routineSteps) {
            if (rs.getStep() == null) {
                continue;
            }
            // Compares by reference, so only Step objects from the loaded procedure match, and
            // steps without a row leave the displayed states unchanged.
            if (rs.getStep() == step) {
                rs.setState(1);//进行中
                if (preRoutineStep != null) {
                    preRoutineStep.setState(2);
                }
                preRoutineStep = rs;
            }
        }
        if (iRoutineExecuteActivity != null) {
            iRoutineExecuteActivity.refreshRoutineSteps(routineSteps);
        }
    }

    //更新等待状态
    private void updateWaitStateByExecRet(boolean executeResult) {
        // Only rows still in state 1 change: they become 2 when the run succeeded or 3 when it
        // failed; earlier rows keep the 2 set by updateStepState.
        if (routineSteps == null) {
            return;
        }
        for (RoutineStep rs : routineSteps) {
            if (rs.getState() == 1) {
                if (executeResult) {
                    rs.setState(2);
                } else {
                    rs.setState(3);
                }
            }
        }
        if (iRoutineExecuteActivity != null) {
            iRoutineExecuteActivity.refreshRoutineSteps(routineSteps);
        }
    }

    /**
     * Puts every row back to state 0 and refreshes the list; does nothing before a load has built
     * the rows.
     */
    @Override
    public void resetRoutineStep() {
        if (routineSteps == null) {
            return;
        }
        for (RoutineStep rs : routineSteps) {
            rs.setState(0);//未开始
        }
        if (iRoutineExecuteActivity != null) {
            iRoutineExecuteActivity.refreshRoutineSteps(routineSteps);
        }
    }

    /**
     * Forwards the request to the activity after the hook below. With no activity attached nothing
     * is shown and the listener is never called, so a step waiting on it would not finish.
     */
    @Override
    public void showDialog(int dialogType, String vehicleName, String ecus, String string,
                           OnDialogClickListener dialogClickListener) {
        if (iRoutineExecuteActivity != null) {
            onSpecialProcess(dialogType, vehicleName, ecus, string);
            iRoutineExecuteActivity.showDialog(dialogType, vehicleName, ecus, string, dialogClickListener);
        }
    }

    // 显示对话框前的特殊处理(当前为空)
    private void onSpecialProcess(int dialogType, String vehicleName, String ecus, String string) {

    }

    /**
     * Sends a read request, optionally retries, slices the data after the positive prefix, and
     * stores it under SETVALUE (optionally hex-decoded). Flags on the step let it skip the reply
     * or accept silence.
     */
    private void readVin(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) throws DiagException {
        StepExecResult stepExecResult = new StepExecResult();
        String cmd = step.getRequestCMD();
        String ecuName = !TextUtils.isEmpty(step.getEcuOverride()) ? step.getEcuOverride() : procedure.getEcuName();

        //特殊结果
        if (!TextUtils.isEmpty(step.getNoCareResponse2()) && Boolean.valueOf(step.getNoCareResponse2())) {
            // With NO_CARE_RESPONSE2 the request is sent without waiting for a reply and the step
            // succeeds at once.
            routineFlowAnalyzer.communication2EcuNoResp(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        DiagHexaResult response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
        // With NO_CARE_NO_RESPONSE, a result code of 0 with an empty message counts as success;
        // any reply text continues with the normal checks.
        if (!TextUtils.isEmpty(step.getNoCareNoResponse()) && Boolean.valueOf(step.getNoCareNoResponse())) {
            if (response.getResult() == 0 && TextUtils.isEmpty(response.getMessage())) {
                stepExecResult.setSuccess(true);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                return;
            }
        }
        // NO_CARE_RESPONSE makes the step succeed after one request, whatever came back.
        if (!TextUtils.isEmpty(step.getNoCareResponse()) && Boolean.valueOf(step.getNoCareResponse())) {
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        // COUNT is the number of extra attempts after the first, each after a 500 ms sleep, e.g.
        // COUNT 2 means up to three requests and about 1 s of sleeping.
        int tryCount = step.getCount();
        boolean resetResult = false;
        String recvMessage = response.getMessage();
        String posResp = !TextUtils.isEmpty(step.getPosResponse()) ? step.getPosResponse() : StringUtils.getUdsPosResponse(cmd);
        String negResp = !TextUtils.isEmpty(step.getNegResponse()) ? step.getNegResponse() : "7F";

        if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
            resetResult = true;
        }
        if (!resetResult) {
            for (int i = 0; i < tryCount; i++) {
                response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
                recvMessage = response.getMessage();
                if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
                    resetResult = true;
                }
                if (resetResult) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // A positive reply too short for POSITION+SIZE skips the slice and finishes with the
        // result object unchanged.
        if (resetResult) {
            //若响应长度足够
            if (recvMessage.length() >= (posResp.length() + step.getPosition() + step.getSize())) {
                //截取
                int startPos = posResp.length() + step.getPosition();
                // SIZE 0 or less slices to the end of the reply, so a reply of exactly prefix plus
                // POSITION yields nothing to slice.
                int endPos = recvMessage.length();
                if (step.getSize() > 0) {
                    endPos = startPos + step.getSize();
                }
                if (startPos < endPos) {
                    String value = recvMessage.substring(startPos, endPos);
                    stepExecResult.setMessage(value);
                    // The success flag is true only when the sliced value begins with "FF"; the
                    // slice is the message either way.
                    stepExecResult.setSuccess(value.startsWith("FF"));

                    String key = step.getSetValue();
                    if (!TextUtils.isEmpty(key)) {
                        //如果配置了HEX2ASCII,则将HEX转成ASCII
                        String updateValue = value;
                        // HEX2ASCII decodes the slice before storing it; the message keeps the raw
                        // hex.
                        if (!TextUtils.isEmpty(step.getParaType())) {
                            if ("HEX2ASCII".equals(step.getParaType())) {
                                updateValue = HexString.hexStr2ASCII(value);
                            }
                        }
                        //更新到map
                        routineFlowAnalyzer.setKeyValueInMap(key, updateValue);
                    }
                }
            }
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        } else if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(negResp)) {
            // NO_CARE_RESULT equal to "true" turns a negative or invalid reply into success.
            if (!TextUtils.isEmpty(step.getNoCareResult()) && step.getNoCareResult().equals("true")) {
                stepExecResult.setSuccess(true);
            } else {
                stepExecResult.setSuccess(false);
                // When NEG_MESSAGE is set, the longer format is used and also shows the configured
                // NEG_RESPONSE.
                stepExecResult.setMessage(!TextUtils.isEmpty(step.getNegMessage()) ?  StringResource.get().getString(R.string.ecu_read_neg_response_w, cmd, recvMessage, step.getNegResponse()) : StringResource.get().getString(R.string.ecu_read_neg_response, cmd, recvMessage));
            }
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        } else {
            if (!TextUtils.isEmpty(step.getNoCareResult()) && step.getNoCareResult().equals("true")) {
                stepExecResult.setSuccess(true);
            } else {
                stepExecResult.setSuccess(false);
                // Message order: configured NEG_MESSAGE, then the unexpected reply with the
                // expected prefix, then a no-response text when nothing came back.
                if (!TextUtils.isEmpty(step.getNegMessage())) {
                    stepExecResult.setMessage(step.getNegMessage());
                } else if (!TextUtils.isEmpty(recvMessage)) {
                    if (!TextUtils.isEmpty(posResp)) {
                        stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_invalid_resp, recvMessage, posResp));
                    } else {
                        stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_request_response, cmd, recvMessage));
                    }
                } else {
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_not_response, cmd));
                }
            }
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        }
    }

    /**
     * Sends the request the same way as readVin, but every outcome is a success; the only effect
     * is that a positive reply long enough to slice stores its slice under SETVALUE.
     */
    private void readOnlyCareData(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) throws DiagException {

        StepExecResult stepExecResult = new StepExecResult();
        String cmd = step.getRequestCMD();
        String ecuName = !TextUtils.isEmpty(step.getEcuOverride()) ? step.getEcuOverride() : procedure.getEcuName();

        //特殊结果
        if (!TextUtils.isEmpty(step.getNoCareResponse2()) && Boolean.valueOf(step.getNoCareResponse2())) {
            routineFlowAnalyzer.communication2EcuNoResp(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        DiagHexaResult response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
        if (!TextUtils.isEmpty(step.getNoCareNoResponse()) && Boolean.valueOf(step.getNoCareNoResponse())) {
            if (response.getResult() == 0 && TextUtils.isEmpty(response.getMessage())) {
                stepExecResult.setSuccess(true);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                return;
            }
        }
        if (!TextUtils.isEmpty(step.getNoCareResponse()) && Boolean.valueOf(step.getNoCareResponse())) {
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        int tryCount = step.getCount();
        boolean resetResult = false;
        String recvMessage = response.getMessage();
        String posResp = !TextUtils.isEmpty(step.getPosResponse()) ? step.getPosResponse() : StringUtils.getUdsPosResponse(cmd);
        String negResp = !TextUtils.isEmpty(step.getNegResponse()) ? step.getNegResponse() : "7F";

        if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
            resetResult = true;
        }
        if (!resetResult) {
            for (int i = 0; i < tryCount; i++) {
                response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
                recvMessage = response.getMessage();
                if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
                    resetResult = true;
                }
                if (resetResult) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (resetResult) {
            //若响应长度不足
            if (recvMessage.length() < (posResp.length() + step.getPosition() + step.getSize())) {
                //认为成功
                stepExecResult.setSuccess(true);
                // A positive reply too short to slice still ends the step as success, with nothing
                // stored.
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                return;
            }
            //截取
            int startPos = posResp.length() + step.getPosition();
            int endPos = recvMessage.length();
            if (step.getSize() > 0) {
                endPos = startPos + step.getSize();
            }
            // SIZE 0 or less slices to the end of the reply, the same as readVin.
            if (startPos < endPos) {
                String value = recvMessage.substring(startPos, endPos);
                String key = step.getSetValue();
                if (!TextUtils.isEmpty(key)) {
                    //如果配置了HEX2ASCII,则将HEX转成ASCII
                    String updateValue = value;
                    if (!TextUtils.isEmpty(step.getParaType())) {
                        if ("HEX2ASCII".equals(step.getParaType())) {
                            updateValue = HexString.hexStr2ASCII(value);
                        }
                    }
                    //更新到map
                    routineFlowAnalyzer.setKeyValueInMap(key, updateValue);
                }
            }
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        } else {
            // Negative, invalid and missing replies also succeed, so the flow continues without
            // the value.
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        }
    }

    /**
     * Reads a value, slices exactly SIZE characters after the prefix and POSITION, formats it with
     * getShowString and shows it in an alert. The step succeeds only when the user confirms the
     * alert.
     */
    private void readShow(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) throws DiagException {

        StepExecResult stepExecResult = new StepExecResult();
        String cmd = step.getRequestCMD();
        String ecuName = !TextUtils.isEmpty(step.getEcuOverride()) ? step.getEcuOverride() : procedure.getEcuName();

        if (!TextUtils.isEmpty(step.getNoCareResponse2()) && Boolean.valueOf(step.getNoCareResponse2())) {
            routineFlowAnalyzer.communication2EcuNoResp(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        DiagHexaResult response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
        if (!TextUtils.isEmpty(step.getNoCareNoResponse()) && Boolean.valueOf(step.getNoCareNoResponse())) {
            if (response.getResult() == 0 && TextUtils.isEmpty(response.getMessage())) {
                stepExecResult.setSuccess(true);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                return;
            }
        }
        if (!TextUtils.isEmpty(step.getNoCareResponse()) && Boolean.valueOf(step.getNoCareResponse())) {
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        int tryCount = step.getCount();
        boolean resetResult = false;
        String recvMessage = response.getMessage();
        String posResp = !TextUtils.isEmpty(step.getPosResponse()) ? step.getPosResponse() : StringUtils.getUdsPosResponse(cmd);
        String negResp = !TextUtils.isEmpty(step.getNegResponse()) ? step.getNegResponse() : "7F";

        if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
            resetResult = true;
        }
        if (!resetResult) {
            for (int i = 0; i < tryCount; i++) {
                response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
                recvMessage = response.getMessage();
                if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
                    resetResult = true;
                }
                if (resetResult) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // NO_RESPONSE_NO_CARE "true" accepts a run in which no attempt got a positive reply.
        if (!resetResult) {
            //无响应也认为ok 标记
            if (!TextUtils.isEmpty(step.getNoResponseNoCare()) && "true".equals(step.getNoResponseNoCare())) {
                stepExecResult.setSuccess(true);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                return;
            }
        }
        if (resetResult) {
            //若响应长度不足
            if (recvMessage.length() < (posResp.length() + step.getPosition() + step.getSize())) {
                //截取失败，无响应也认为ok
                if (!TextUtils.isEmpty(step.getNoResponseNoCare()) && "true".equals(step.getNoResponseNoCare())) {
                    // The same flag also accepts a positive reply that is too short to slice.
                    stepExecResult.setSuccess(true);
                    routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                } else {
                    stepExecResult.setSuccess(false);
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_value_size_not_match, cmd));
                    routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                }
                return;
            }
            //截取
            int startPos = posResp.length() + step.getPosition();
            // Unlike readVin, the end is fixed at SIZE, so SIZE 0 gives an empty range and the
            // step fails without a dialog.
            int endPos = posResp.length() + step.getPosition() + step.getSize();
            //显示值
            String showMsg = "";
            if (startPos < endPos) {
                String tmp = recvMessage.substring(startPos, endPos);
                showMsg = getShowString(step, tmp);

                String dialogMsg = showMsg;
                // The step's outcome is decided in the dialog listener, so this method returns
                // with the step still open.
                showDialog(DialogType.ALERT_TEXT_SHOW, procedure.getVehicleName(), procedure.getEcuName(), dialogMsg, new OnDialogClickListener() {
                    @Override
                    public void confirm(String value) {
                        StepExecResult stepExecResult = new StepExecResult();
                        stepExecResult.setSuccess(true);
                        //步骤结束
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    }

                    // Cancelling the alert does not call execStepFinish.
                    @Override
                    public void cancel() {
                    }
                });
            } else {
                stepExecResult.setSuccess(false);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            }
        } else if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(negResp)) {
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(!TextUtils.isEmpty(step.getNegMessage()) ? StringResource.get().getString(R.string.ecu_read_neg_response_w, cmd, recvMessage, step.getNegResponse()) : StringResource.get().getString(R.string.ecu_read_neg_response, cmd, recvMessage));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        } else {
            stepExecResult.setSuccess(false);
            if (!TextUtils.isEmpty(step.getNegMessage())) {
                stepExecResult.setMessage(step.getNegMessage());
            } else if (!TextUtils.isEmpty(recvMessage)) {
                if (!TextUtils.isEmpty(posResp)) {
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_invalid_resp, recvMessage, posResp));
                } else {
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_request_response, cmd, recvMessage));
                }
            } else {
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_not_response, cmd));
            }
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        }
    }

    /**
     * 学习的NFC钥匙数
     */
    private void readNfcKeyCountShow(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) throws DiagException {
        // Reads the number of learned NFC keys and reports it in a dialog. Slice "01" shows a
        // cancellable message whose cancel fails the step; "02" shows a plain alert; any other
        // value fails at once.
        StepExecResult stepExecResult = new StepExecResult();
        String cmd = step.getRequestCMD();
        String ecuName = !TextUtils.isEmpty(step.getEcuOverride()) ? step.getEcuOverride() : procedure.getEcuName();

        if (!TextUtils.isEmpty(step.getNoCareResponse2()) && Boolean.valueOf(step.getNoCareResponse2())) {
            routineFlowAnalyzer.communication2EcuNoResp(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        DiagHexaResult response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
        if (!TextUtils.isEmpty(step.getNoCareNoResponse()) && Boolean.valueOf(step.getNoCareNoResponse())) {
            if (response.getResult() == 0 && TextUtils.isEmpty(response.getMessage())) {
                stepExecResult.setSuccess(true);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                return;
            }
        }
        if (!TextUtils.isEmpty(step.getNoCareResponse()) && Boolean.valueOf(step.getNoCareResponse())) {
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        int tryCount = step.getCount();
        boolean resetResult = false;
        String recvMessage = response.getMessage();
        String posResp = !TextUtils.isEmpty(step.getPosResponse()) ? step.getPosResponse() : StringUtils.getUdsPosResponse(cmd);
        String negResp = !TextUtils.isEmpty(step.getNegResponse()) ? step.getNegResponse() : "7F";

        if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
            resetResult = true;
        }
        if (!resetResult) {
            for (int i = 0; i < tryCount; i++) {
                response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
                recvMessage = response.getMessage();
                if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
                    resetResult = true;
                }
                if (resetResult) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Slicing follows readShow: exactly SIZE characters after the prefix and POSITION, and a
        // short reply fails the step.
        if (resetResult) {
            //若响应长度不足
            if (recvMessage.length() < (posResp.length() + step.getPosition() + step.getSize())) {
                //截取失败
                stepExecResult.setSuccess(false);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                return;
            }
            //截取
            int startPos = posResp.length() + step.getPosition();
            int endPos = posResp.length() + step.getPosition() + step.getSize();

            //显示值
            String showMsg = "";
            if (startPos < endPos) {
                String tmp = recvMessage.substring(startPos, endPos);
                //已学习到的NFC钥匙数
                if (!TextUtils.isEmpty(tmp) && "01".equals(tmp)) {
                    //成功，并提示一个NFC钥匙记忆成功
                    showMsg = StringResource.get().getString(R.string.one_nfc_key_learned);
                    // This dialog type offers cancel, and its cancel callback ends the step as
                    // failed.
                    showDialog(DialogType.ALERT_CAN_CANCEL, procedure.getVehicleName(), procedure.getEcuName(), showMsg, new OnDialogClickListener() {
                        @Override
                        public void confirm(String value) {
                            StepExecResult stepExecResult = new StepExecResult();
                            stepExecResult.setSuccess(true);
                            //步骤结束
                            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                        }

                        @Override
                        public void cancel() {
                            StepExecResult stepExecResult = new StepExecResult();
                            stepExecResult.setSuccess(false);
                            //步骤结束
                            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                        }
                    });
                } else if (!TextUtils.isEmpty(tmp) && "02".equals(tmp)) {
                    //成功，并提示两个NFC钥匙记忆成功
                    showMsg = StringResource.get().getString(R.string.two_nfc_key_learned);
                    // Here cancel does nothing, so only confirm finishes the step.
                    showDialog(DialogType.ALERT_TEXT_SHOW, procedure.getVehicleName(), procedure.getEcuName(), showMsg, new OnDialogClickListener() {
                        @Override
                        public void confirm(String value) {
                            StepExecResult stepExecResult = new StepExecResult();
                            stepExecResult.setSuccess(true);
                            //步骤结束
                            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {
                    // A count other than "01" or "02" fails with no message.
                    stepExecResult.setSuccess(false);
                    routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                }
            } else {
                stepExecResult.setSuccess(false);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            }
        } else if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(negResp)) {
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(!TextUtils.isEmpty(step.getNegMessage()) ? StringResource.get().getString(R.string.ecu_read_neg_response_w, cmd, recvMessage, step.getNegResponse()) : StringResource.get().getString(R.string.ecu_read_neg_response, cmd, recvMessage));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        } else {
            stepExecResult.setSuccess(false);
            if (!TextUtils.isEmpty(step.getNegMessage())) {
                stepExecResult.setMessage(step.getNegMessage());
            } else if (!TextUtils.isEmpty(recvMessage)) {
                if (!TextUtils.isEmpty(posResp)) {
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_invalid_resp, recvMessage, posResp));
                } else {
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_request_response, cmd, recvMessage));
                }
            } else {
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_not_response, cmd));
            }
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        }
    }

    //前后轮轮速轮齿
    private void readFRWheelIdShow(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) throws DiagException {
        // Reads front and rear wheel IDs from a reply of exactly 22 characters and shows them in
        // an alert. The ID positions are fixed and do not use POS_RESPONSE, POSITION or SIZE.
        StepExecResult stepExecResult = new StepExecResult();
        String cmd = step.getRequestCMD();
        String ecuName = !TextUtils.isEmpty(step.getEcuOverride()) ? step.getEcuOverride() : procedure.getEcuName();

        if (!TextUtils.isEmpty(step.getNoCareResponse2()) && Boolean.valueOf(step.getNoCareResponse2())) {
            routineFlowAnalyzer.communication2EcuNoResp(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        DiagHexaResult response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
        if (!TextUtils.isEmpty(step.getNoCareNoResponse()) && Boolean.valueOf(step.getNoCareNoResponse())) {
            if (response.getResult() == 0 && TextUtils.isEmpty(response.getMessage())) {
                stepExecResult.setSuccess(true);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                return;
            }
        }
        if (!TextUtils.isEmpty(step.getNoCareResponse()) && Boolean.valueOf(step.getNoCareResponse())) {
            stepExecResult.setSuccess(true);
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        int tryCount = step.getCount();
        boolean resetResult = false;
        String recvMessage = response.getMessage();
        String posResp = !TextUtils.isEmpty(step.getPosResponse()) ? step.getPosResponse() : StringUtils.getUdsPosResponse(cmd);
        String negResp = !TextUtils.isEmpty(step.getNegResponse()) ? step.getNegResponse() : "7F";

        if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
            resetResult = true;
        }
        if (!resetResult) {
            for (int i = 0; i < tryCount; i++) {
                response = routineFlowAnalyzer.communication2Ecu(step, procedure.getVehicleName(), ecuName, ecuName, cmd);
                recvMessage = response.getMessage();
                if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(posResp)) {
                    resetResult = true;
                }
                if (resetResult) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any other reply length, including a longer positive reply, goes to the failure messages
        // below.
        if (resetResult) {
            //响应长度为22时截取前后轮ID
            if (recvMessage.length() == 22) {
                //截取
                String fWheelId = recvMessage.substring(6, 14);
                String bWheelId = recvMessage.substring(14, 22);
                // 显示
                String showMsg = StringResource.get().getString(R.string.front_wheel_id) + fWheelId + "\n"
                        + StringResource.get().getString(R.string.rear_wheel_id) + bWheelId;
                // The front ID is characters 6..13 and the rear ID characters 14..21, eight
                // characters each, joined on two lines.
                showDialog(DialogType.ALERT_TEXT_SHOW, procedure.getVehicleName(), procedure.getEcuName(), showMsg, new OnDialogClickListener() {
                    @Override
                    public void confirm(String value) {
                        StepExecResult stepExecResult = new StepExecResult();
                        stepExecResult.setSuccess(true);
                        //步骤结束
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    }

                    @Override
                    public void cancel() {
                    }
                });
                // showDialog does nothing without an activity, so the step finishes here as
                // success, otherwise the flow would wait on a dialog that never appears.
                if (iRoutineExecuteActivity == null) {
                    stepExecResult.setSuccess(true);
                    routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                }
            } else {
                // NEG_MESSAGE wins; otherwise the message shows the reply or reports no response.
                stepExecResult.setSuccess(false);
                if (!TextUtils.isEmpty(step.getNegMessage())) {
                    stepExecResult.setMessage(step.getNegMessage());
                } else if (!TextUtils.isEmpty(recvMessage)) {
                    if (!TextUtils.isEmpty(posResp)) {
                        stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_invalid_resp, recvMessage, posResp));
                    } else {
                        stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_request_response, cmd, recvMessage));
                    }
                } else {
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_not_response, cmd));
                }
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            }
        } else if (!TextUtils.isEmpty(recvMessage) && recvMessage.startsWith(negResp)) {
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(!TextUtils.isEmpty(step.getNegMessage()) ? StringResource.get().getString(R.string.ecu_read_neg_response_w, cmd, recvMessage, step.getNegResponse()) : StringResource.get().getString(R.string.ecu_read_neg_response, cmd, recvMessage));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        } else {
            stepExecResult.setSuccess(false);
            if (!TextUtils.isEmpty(step.getNegMessage())) {
                stepExecResult.setMessage(step.getNegMessage());
            } else if (!TextUtils.isEmpty(recvMessage)) {
                if (!TextUtils.isEmpty(posResp)) {
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_invalid_resp, recvMessage, posResp));
                } else {
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_request_response, cmd, recvMessage));
                }
            } else {
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_not_response, cmd));
            }
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
        }
    }

    /**
     * 显示SPINNER数据输入框 并将选择的内容写入到map
     */
    private void showSpinnerDialog(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        // Asks the user to choose a value, converts it and stores it under SETVALUE, unless the
        // map already holds a non-empty value for that key.
        String setValueKey = step.getSetValue();
        if (TextUtils.isEmpty(setValueKey)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.input_unconfig_set_value, step.getStepType()));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        // A value already in the map makes the step succeed without a dialog, so a later step of
        // the same kind reuses the earlier choice.
        Object objValue = routineFlowAnalyzer.getValueInMap(setValueKey);
        String value = (String) objValue;
        if (!TextUtils.isEmpty(value)) {
            //map中已有值,跳过此步骤
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(true);
            //步骤结束
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        // The sub-type picks which selection dialog the activity shows; a missing one fails the
        // step.
        String subType = step.getStepSubType();
        if (TextUtils.isEmpty(subType)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_type_no_sub_type, step.getStepType()));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        switch (subType) {
            case "SELECT_8AJ0_VIBRATION_SENSITIVITY":
            case "SELECT_8AJ0_FOR_DASH": {
                // Each sub-type maps to a fixed dialog type code passed to the activity, which
                // decides the dialog layout.
                int dialogType = 0;
                if ("SELECT_8AJ0_VIBRATION_SENSITIVITY".equals(subType)) {
                    dialogType = 70;
                } else if ("SELECT_8AJ0_FOR_DASH".equals(subType)) {
                    dialogType = 71;
                }
                String text = step.getText();
                showDialog(dialogType, procedure.getVehicleName(), procedure.getEcuName(), text, new OnDialogClickListener() {
                    @Override
                    public void confirm(String value) {
                        //按系数处理value
                        if (!TextUtils.isEmpty(step.getFactor())) {
                            // FACTOR scales the selection and truncates toward zero, e.g. "2.5"
                            // with factor "10" → "25". Non-numeric text throws
                            // NumberFormatException inside the listener.
                            double factor = Double.parseDouble(step.getFactor());
                            double realValue = Double.parseDouble(value);
                            int decimal = (int) (realValue * factor);
                            value = String.valueOf(decimal);
                        }
                        //判断ParaType类型
                        if (!TextUtils.isEmpty(step.getParaType())) {
                            // Runs after the factor, so factor "10" then DEC2HEX turns "2.5" into
                            // "19". DOU2INT multiplies by ten and then converts to hex, e.g. "1.5"
                            // → 15 → "f".
                            switch (step.getParaType()) {
                                case "DEC2HEX":
                                    int inputValueDec2Hex = Integer.parseInt(value);
                                    value = Integer.toHexString(inputValueDec2Hex);
                                    break;
                                case "ASCII2HEX":
                                    String inputValueASCII2HEX = value;
                                    value = HexString.asciiToHex(inputValueASCII2HEX);
                                    break;
                                case "DOU2INT": {
                                    double realValue1 = Double.parseDouble(value);
                                    int realValue2 = (int) (realValue1 * 10);
                                    value = Integer.toHexString(realValue2);
                                }
                                break;
                            }
                        }
                        // 根据配置的数据长度固定返回数据
                        if (step.getLength() > 0) {
                            // Same fixed-length rule as writeShow: longer values are cut, shorter
                            // ones are padded by HexString.fixWithZeroInHigh.
                            if (value.length() > step.getLength()) {
                                value = value.substring(0, step.getLength());
                            } else if (value.length() < step.getLength()) {
                                value = HexString.fixWithZeroInHigh(step.getLength(), value);
                            }
                        }
                        // An empty result is not stored, but the step still succeeds and carries
                        // the empty text as its message.
                        if (!TextUtils.isEmpty(value)) {
                            routineFlowAnalyzer.setKeyValueInMap(setValueKey, value);
                        }
                        StepExecResult stepExecResult = new StepExecResult();
                        stepExecResult.setSuccess(true);
                        stepExecResult.setMessage(value);
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    }

                    @Override
                    public void cancel() {
                        StepExecResult stepExecResult = new StepExecResult();
                        stepExecResult.setSuccess(false);
                        stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_data_input));
                        //步骤结束
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    }
                });
                break;
            }
            case "SELECT_CF8007_FUNC_CONFI":
            case "SELECT_CF8007_HIGH_BCM_FUNC_CONFIG":
            case "SELECT_CF8007_LOW_BCM_FUNC_CONFIG":
            case "SELECT_CF8007_MMI_FUNC_CONFIG":
            case "SELECT_CF8007_NET_CONFI":
            case "SELECT_CF8007_CONFI":
            case "SELECT_CF8007_FOR_MMI":
            case "SELECT_CF8007_FOR_DASH":
            case "SELECT_CF4008_FOR_DASH":
            case "SELECT_CF4009_FOR_DASH":
            case "SELECT_CF5009_FOR_DASH":
            case "SELECT_CF5009_ENABLED":
            case "SELECT_CF5009_FOR_BCM":
            case "SELECT_CF7009A9B_FOR_DASH":
            case "SELECT_CF12511_PUMP_SWITCH":
            case "SELECT_ABS_BOSCH_103MB_EOL_STATUS":
            case "SELECT_6GU6_CONFI": {
                // Maps each of these sub-types to its dialog type code; the listener below repeats
                // the same conversions as the branch above.
                int dialogType = 0;
                if ("SELECT_CF8007_HIGH_BCM_FUNC_CONFIG".equals(subType)) {
                    dialogType = 413;
                } else if ("SELECT_CF8007_LOW_BCM_FUNC_CONFIG".equals(subType)) {
                    dialogType = 414;
                } else if ("SELECT_CF8007_MMI_FUNC_CONFIG".equals(subType)) {
                    dialogType = 415;
                } else if ("SELECT_CF8007_FUNC_CONFI".equals(subType)) {
                    dialogType = 411;
                } else if ("SELECT_CF8007_NET_CONFI".equals(subType)) {
                    dialogType = 412;
                } else if ("SELECT_CF8007_CONFI".equals(subType)) {
                    dialogType = 41;
                } else if ("SELECT_CF8007_FOR_MMI".equals(subType)) {
                    dialogType = 42;
                } else if ("SELECT_CF8007_FOR_DASH".equals(subType)) {
                    dialogType = 43;
                } else if ("SELECT_CF4008_FOR_DASH".equals(subType)) {
                    dialogType = 44;
                } else if ("SELECT_CF4009_FOR_DASH".equals(subType)) {
                    dialogType = 441;
                } else if ("SELECT_CF7009A9B_FOR_DASH".equals(subType)) {
                    dialogType = 46;
                } else if ("SELECT_CF5009_FOR_DASH".equals(subType)) {
                    dialogType = 47;
                } else if ("SELECT_CF5009_ENABLED".equals(subType)) {
                    dialogType = 48;
                } else if ("SELECT_CF5009_FOR_BCM".equals(subType)) {
                    dialogType = 49;
                } else if ("SELECT_CF12511_PUMP_SWITCH".equals(subType)) {
                    dialogType = 60;
                } else if ("SELECT_ABS_BOSCH_103MB_EOL_STATUS".equals(subType)) {
                    dialogType = 45;
                } else if ("SELECT_6GU6_CONFI".equals(subType)) {
                    dialogType = 4;
                }
                String text = step.getText();
                // The dialog text is the step TEXT; conversion and storage follow the same order:
                // factor, ParaType, then length.
                showDialog(dialogType, procedure.getVehicleName(), procedure.getEcuName(), text, new OnDialogClickListener() {
                    @Override
                    public void confirm(String value) {
                        //按系数处理value
                        if (!TextUtils.isEmpty(step.getFactor())) {
                            double factor = Double.parseDouble(step.getFactor());
                            double realValue = Double.parseDouble(value);
                            int decimal = (int) (realValue * factor);
                            value = String.valueOf(decimal);
                        }
                        //判断ParaType类型
                        if (!TextUtils.isEmpty(step.getParaType())) {
                            switch (step.getParaType()) {
                                case "DEC2HEX":
                                    int inputValueDec2Hex = Integer.parseInt(value);
                                    value = Integer.toHexString(inputValueDec2Hex);
                                    break;
                                case "ASCII2HEX":
                                    String inputValueASCII2HEX = value;
                                    value = HexString.asciiToHex(inputValueASCII2HEX);
                                    break;
                                case "DOU2INT": {
                                    double realValue1 = Double.parseDouble(value);
                                    int realValue2 = (int) (realValue1 * 10);
                                    value = Integer.toHexString(realValue2);
                                }
                                break;
                            }
                        }
                        // 根据配置的数据长度固定返回数据
                        if (step.getLength() > 0) {
                            if (value.length() > step.getLength()) {
                                value = value.substring(0, step.getLength());
                            } else if (value.length() < step.getLength()) {
                                value = HexString.fixWithZeroInHigh(step.getLength(), value);
                            }
                        }
                        if (!TextUtils.isEmpty(value)) {
                            routineFlowAnalyzer.setKeyValueInMap(setValueKey, value);
                        }
                        StepExecResult stepExecResult = new StepExecResult();
                        stepExecResult.setSuccess(true);
                        stepExecResult.setMessage(value);
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    }

                    @Override
                    public void cancel() {
                        StepExecResult stepExecResult = new StepExecResult();
                        stepExecResult.setSuccess(false);
                        stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_data_input));
                        //步骤结束
                        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                    }
                });
                break;
            }
        }
    }

    /**
     * 显示值输入SPINNER对话框
     */
    private void showValueInputSpinnerDiaglog(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        // Shows an editing dialog seeded with the current value read from GETVALUE, and stores the
        // converted result under SETVALUE. GETVALUE, SETVALUE and the sub-type must all be
        // configured.
        String getValueKey = step.getGetValue();
        if (TextUtils.isEmpty(getValueKey)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.input_unconfig_get_value, step.getStepType()));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        String setValueKey = step.getSetValue();
        if (TextUtils.isEmpty(setValueKey)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.input_unconfig_set_value, step.getStepType()));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        String subType = step.getStepSubType();
        if (TextUtils.isEmpty(subType)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_type_no_sub_type, step.getStepType()));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        switch (subType) {
            //MMI功能配置
            case "SELECT_MMI_FUNC_CONFI": {
                // The only handled sub-type uses dialog type 5.
                int dialogType = 5;
                String getValueKeyFor0316FUNC = getValueKey;
                Object objValue = routineFlowAnalyzer.getValueInMap(getValueKeyFor0316FUNC);
                String oldValue = (String) objValue;
                // The previous value is the dialog content; without it the step fails, since there
                // is no configuration to edit.
                if (!TextUtils.isEmpty(oldValue)) {
                    showDialog(dialogType, procedure.getVehicleName(), procedure.getEcuName(), oldValue, new OnDialogClickListener() {
                        @Override
                        public void confirm(String value) {
                            //按系数处理value
                            if (!TextUtils.isEmpty(step.getFactor())) {
                                double factor = Double.parseDouble(step.getFactor());
                                double realValue = Double.parseDouble(value);
                                int decimal = (int) (realValue * factor);
                                value = String.valueOf(decimal);
                            }
                            //判断ParaType类型
                            if (!TextUtils.isEmpty(step.getParaType())) {
                                switch (step.getParaType()) {
                                    case "DEC2HEX":
                                        int inputValueDec2Hex = Integer.parseInt(value);
                                        value = Integer.toHexString(inputValueDec2Hex);
                                        break;
                                    case "ASCII2HEX":
                                        String inputValueASCII2HEX = value;
                                        value = HexString.asciiToHex(inputValueASCII2HEX);
                                        break;
                                    case "DOU2INT": {
                                        double realValue1 = Double.parseDouble(value);
                                        int realValue2 = (int) (realValue1 * 10);
                                        value = Integer.toHexString(realValue2);
                                    }
                                    break;
                                }
                            }
                            // 根据配置的数据长度固定返回数据
                            if (step.getLength() > 0) {
                                if (value.length() > step.getLength()) {
                                    value = value.substring(0, step.getLength());
                                } else if (value.length() < step.getLength()) {
                                    value = HexString.fixWithZeroInHigh(step.getLength(), value);
                                }
                            }
                            if (!TextUtils.isEmpty(value)) {
                                routineFlowAnalyzer.setKeyValueInMap(setValueKey, value);
                            }
                            StepExecResult stepExecResult = new StepExecResult();
                            stepExecResult.setSuccess(true);
                            stepExecResult.setMessage(value);
                            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                        }

                        @Override
                        public void cancel() {
                            //数据输入取消
                            StepExecResult stepExecResult = new StepExecResult();
                            stepExecResult.setSuccess(false);
                            stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_data_input));
                            //步骤结束
                            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                        }
                    });
                } else {
                    // An empty value under GETVALUE means the configuration was not read earlier
                    // in the flow.
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setSuccess(false);
                    stepExecResult.setMessage(StringResource.get().getString(R.string.func_config_not_read));
                    routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                }
                break;
            }
        }
    }

    /**
     * 显示SPINNER单选框 选择的内容返回给车
     */
    private void showItemSelectedDiaglog(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        // Shows a single-choice dialog whose content carries the text, the sub-type and, if
        // present, the current map value; the converted choice is stored under SETVALUE.
        String getValueKey = step.getGetValue();
        String setValueKey = step.getSetValue();
        if (TextUtils.isEmpty(setValueKey)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.input_unconfig_set_value, step.getStepType()));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        String subType = step.getStepSubType();
        if (TextUtils.isEmpty(subType)) {
            //设置错误
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_type_no_sub_type, step.getStepType()));
            routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            return;
        }
        //内容格式: 文本|子类型[|map中的值]
        String dialogContent = step.getText() + "|" + subType;
        // The map value is appended only when GETVALUE is set and non-empty, e.g. "Mode|X" becomes
        // "Mode|X|01".
        if (!TextUtils.isEmpty(getValueKey)) {
            Object objValue = routineFlowAnalyzer.getValueInMap(getValueKey);
            String value = (String) objValue;
            if (!TextUtils.isEmpty(value)) {
                dialogContent += "|";//放入到map的值不为空的话会有分隔线
                dialogContent += value;
            }
        }
        // Confirm applies factor, ParaType and length in the same order as the spinner dialogs
        // before storing.
        showDialog(DialogType.ITEM_SELECTED_DIALOG, procedure.getVehicleName(), procedure.getEcuName(), dialogContent, new OnDialogClickListener() {
            @Override
            public void confirm(String value) {
                //按系数处理value
                if (!TextUtils.isEmpty(step.getFactor())) {
                    double factor = Double.parseDouble(step.getFactor());
                    double realValue = Double.parseDouble(value);
                    int decimal = (int) (realValue * factor);
                    value = String.valueOf(decimal);
                }
                //判断ParaType类型
                if (!TextUtils.isEmpty(step.getParaType())) {
                    switch (step.getParaType()) {
                        case "DEC2HEX":
                            int inputValueDec2Hex = Integer.parseInt(value);
                            value = Integer.toHexString(inputValueDec2Hex);
                            break;
                        case "ASCII2HEX":
                            String inputValueASCII2HEX = value;
                            value = HexString.asciiToHex(inputValueASCII2HEX);
                            break;
                        case "DOU2INT": {
                            double realValue1 = Double.parseDouble(value);
                            int realValue2 = (int) (realValue1 * 10);
                            value = Integer.toHexString(realValue2);
                        }
                        break;
                    }
                }
                // 根据配置的数据长度固定返回数据
                if (step.getLength() > 0) {
                    if (value.length() > step.getLength()) {
                        value = value.substring(0, step.getLength());
                    } else if (value.length() < step.getLength()) {
                        value = HexString.fixWithZeroInHigh(step.getLength(), value);
                    }
                }
                if (!TextUtils.isEmpty(value)) {
                    routineFlowAnalyzer.setKeyValueInMap(setValueKey, value);
                }
                StepExecResult stepExecResult = new StepExecResult();
                stepExecResult.setSuccess(true);
                stepExecResult.setMessage(value);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            }

            @Override
            public void cancel() {
                //数据输入取消
                StepExecResult stepExecResult = new StepExecResult();
                stepExecResult.setSuccess(false);
                stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_data_input));
                //步骤结束
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            }
        });
    }

    /**
     * 显示倒计时
     * 1、从MAP获取数据
     * 2、读取数据转换成ASCII显示
     */
    private void showCountDownDialog(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        // Shows a countdown dialog whose CN_EN_TEXT may carry an "XX" placeholder filled from the
        // map; the step succeeds when the dialog confirms, with the dialog's value as the message.
        String value = "";
        String getValueKey = step.getGetValue();
        if (!TextUtils.isEmpty(getValueKey)) {
            Object obj = routineFlowAnalyzer.getValueInMap(getValueKey);
            //转换显示
            value = (String) obj;
        }
        // HEX2ASCII decodes a hex map value before it is put into the text.
        if(!TextUtils.isEmpty(value)){
            if(!TextUtils.isEmpty(step.getParaType())){
                if("HEX2ASCII".equals(step.getParaType())){
                    value = HexString.hexStr2ASCII(value);
                }
            }
        }
        String cnEnText = step.getCnEnText();
        String showMsg = cnEnText;
        if (!TextUtils.isEmpty(cnEnText) && !TextUtils.isEmpty(value)) {
            // Every "XX" is replaced, e.g. "Wait XX s" with "30" gives "Wait 30 s"; without a
            // value the text is shown as configured.
            if (cnEnText.contains("XX")) {
                showMsg = cnEnText.replace("XX", value);
            }
        }
        showDialog(DialogType.COUNT_DOWN_DIALOG, procedure.getVehicleName(), procedure.getEcuName(), showMsg, new OnDialogClickListener() {
            @Override
            public void confirm(String value) {
                StepExecResult stepExecResult = new StepExecResult();
                stepExecResult.setSuccess(true);
                stepExecResult.setMessage(value);
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            }

            // Cancel does not call execStepFinish, so only confirm ends the step.
            @Override
            public void cancel() {
            }
        });
    }

    /**
     * 从map中获取getValue对应的值，补齐后写回同一key
     * 1、取输入值
     * 2、根据类型转换
     * 3、拼接补齐字符
     */
    private void supplementStr(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        // Reads GETVALUE, optionally converts it, appends TEXT pairs to reach LENGTH, and writes
        // the result back under the same GETVALUE key, not SETVALUE.
        String random = "";
        String getValueKey = step.getGetValue();
        //获取输入值
        if (!TextUtils.isEmpty(getValueKey)) {
            Object obj = routineFlowAnalyzer.getValueInMap(getValueKey);
            random = (String) obj;
        }
        // 根据类型转换
        if (!TextUtils.isEmpty(step.getParaType())) {
            // The conversions match the spinner dialogs; DEC2HEX and DOU2INT throw
            // NumberFormatException on text that is not numeric.
            switch (step.getParaType()) {
                case "DEC2HEX":
                    int inputValueDec2Hex = Integer.parseInt(random);
                    random = Integer.toHexString(inputValueDec2Hex);
                    break;
                case "DOU2INT": {
                    double realValue1 = Double.parseDouble(random);
                    int realValue2 = (int) (realValue1 * 10);
                    random = Integer.toHexString(realValue2);
                }
                break;
                case "ASCII2HEX":
                    String inputValueASCII2HEX = random;
                    random = HexString.asciiToHex(inputValueASCII2HEX);
                    break;
            }
        }
        // The filler is the step TEXT; without it the converted value is stored unpadded.
        String supplement = step.getText();
        int length = step.getLength();
        if (!TextUtils.isEmpty(supplement)) {
            random = fixWithSupplyStr(length, random, supplement);
        }
        // Writing back under the read key lets later steps read the padded value through the same
        // GETVALUE.
        String key = getValueKey;
        routineFlowAnalyzer.setKeyValueInMap(key, random);
        // 成功，流程继续
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(true);
        //步骤结束
        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
    }

    //在字符串后追加补齐字符，凑齐长度
    public static final String fixWithSupplyStr(int fixNum, String str, String supplementStr) {
        // Appends the filler once per two missing characters, e.g. fixNum 8, "AB", filler "20" →
        // "AB202020". It assumes a two-character filler. An odd shortfall adds nothing, and a
        // longer input is returned unchanged.
        StringBuilder stringBuilder = new StringBuilder();
        //装头
        stringBuilder.append(str);
        int needAddZeroCount = fixNum - str.length();
        // An odd difference such as 8-3=5 skips padding entirely.
        if (needAddZeroCount % 2 == 0) {
            int addNum = needAddZeroCount / 2;
            for (int i = 0; i < addNum; i++) {
                stringBuilder.append(supplementStr);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 上传VIN写入记录: 车型、原VIN、新VIN、版本号、上传用户
     */
    private void uploadVinWriteData(Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) throws DiagException {
        // Uploads the VIN change record and never fails the step; missing data or any upload error
        // still ends with success, so the write flow continues.
        boolean stepFinished = false;
        try {
            Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
            Account account = iDiagTesterAppP.getAccount();
            // Without a vehicle or a logged-in account there is nothing to upload, so the step
            // succeeds and the upload is skipped.
            if (vehicle == null || account == null) {
                StepExecResult stepExecResult = new StepExecResult();
                stepExecResult.setSuccess(true);
                //步骤结束
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                stepFinished = true;
                return;
            }
            String model = vehicle.getModel();
            //从map中取VIN <set key="PRE_VIN">
            String previousVin = (String) routineFlowAnalyzer.getValueInMap("PRE_VIN");
            // Both VINs come from map keys PRE_VIN and AFTER_VIN, which earlier steps of the
            // routine must have set.
            String currentVin = (String) routineFlowAnalyzer.getValueInMap("AFTER_VIN");
            String versionNumber = AndroidTools.getAppVersionName(mContext);
            String uploadUsers = account.getUserName();

            // Any empty field skips the upload but still succeeds.
            if (TextUtils.isEmpty(model) || TextUtils.isEmpty(previousVin) || TextUtils.isEmpty(currentVin)
                    || TextUtils.isEmpty(versionNumber) || TextUtils.isEmpty(uploadUsers)) {
                StepExecResult stepExecResult = new StepExecResult();
                stepExecResult.setSuccess(true);
                //步骤结束
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                stepFinished = true;
                return;
            }

            VinWriteData data = new VinWriteData();
            data.setCartype(model);
            data.setPreviour_vin(previousVin);
            data.setCurrent_vin(currentVin);
            data.setV_umber(versionNumber);
            data.setUpload_users(uploadUsers);

            // Retrofit's execute() is synchronous, so the request blocks the execution task's
            // worker thread until the server answers or fails.
            Response<VinWriteDataResp> response = ApiService.getSaleDiagApi().uploadVinWriteData(data).execute();
            if (response != null) {
                VinWriteDataResp dataResp = response.body();
            }
        } catch (Exception e) {
        } finally {
            // The flag keeps the finally block from finishing a step that an early return already
            // finished; exceptions are swallowed and also end in success.
            if (!stepFinished) {
                StepExecResult stepExecResult = new StepExecResult();
                stepExecResult.setSuccess(true);
                //步骤结束
                routineFlowAnalyzer.execStepFinish(stepExecResult, step);
            }
        }
    }

    // 根据SUBTYPE获取需要显示的内容
    private String getShowString(Step step, String responseText) {
        // Formats a sliced reply for display: with no sub-type the localized CN_EN_TEXT is
        // followed by the (optionally converted) value; known sub-types build their own text.
        String subType = step.getStepSubType();
        String cnEnText = step.getCnEnText();
        String paraType = step.getParaType();

        // This path keeps the conversion result even if it is empty and still prefixes the
        // localized label.
        if (TextUtils.isEmpty(subType)) {
            //若有类型转换
            if (!TextUtils.isEmpty(paraType)) {
                switch (paraType) {
                    // Parses hex and divides by 1000, e.g. "03E8" → 1000 → "1.0".
                    case "INT_2DOU3":  //整型显示为浮点型，除以1000
                        long decimal = Long.parseLong(responseText, 16);
                        double realValue = decimal / 1000.0D;
                        responseText = String.valueOf(realValue);
                        break;
                    case "HEX2ASCII":
                        //HEX转ASCII
                        responseText = HexString.hexStr2ASCII(responseText);
                        break;
                }
            }
            // getLocalValue turns the CN_EN_TEXT key into the label for the current language.
            return iDiagTesterAppP.getLocalValue(cnEnText) + " " + responseText;
        }
        switch (subType) {
            // Shows the hex count in decimal, e.g. "0A" → 10, after the localized label and a
            // full-width colon.
            case "SHOW_KEY_MATCH_AMOUNT":
                int value1 = Integer.parseInt(responseText, 16);
                responseText = iDiagTesterAppP.getLocalValue(cnEnText) +
                        "：" + value1;
                break;
            case "SHOW_KEY_MAC_ADDRESS": {

                // Only a 24-character reply is split into two 12-character key IDs under their
                // labels; any other length is shown raw.
                if (!TextUtils.isEmpty(responseText) && responseText.length() == 24) {
                    String temp1 = responseText.substring(0, 12);
                    String temp2 = responseText.substring(12);
                    String macParam1 = "";
                    macParam1 += StringResource.get().getString(R.string.ble_key1_mac);
                    //第一把钥匙id
                    macParam1 += temp1;
                    macParam1 += "\n";
                    macParam1 += StringResource.get().getString(R.string.ble_key2_mac);
                    //第二把钥匙id
                    macParam1 += temp2;
                    responseText = macParam1;
                }
            }
            break;
            // An unknown sub-type yields an empty string, so the alert shows no value.
            default:
                responseText = "";
                break;
        }
        return responseText;
    }

    /**
     * Casts the view to IRoutineExecuteActivity; passing any other IV throws ClassCastException.
     */
    @Override
    public void setV(IV iv) {
        this.iRoutineExecuteActivity = (IRoutineExecuteActivity) iv;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * Needed by the XML parse in loadRoutineStep and by the app version lookup in
     * uploadVinWriteData.
     */
    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Must run before loading or executing: it gets the shared app presenter and creates a fresh
     * analyzer that reports step progress back to this presenter.
     */
    @Override
    public void init() {
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iRoutineFlowAnalyzer = new RoutineFlowAnalyzer();
        iRoutineFlowAnalyzer.setRoutineFlowAnalyzerListener(this);
    }
}
