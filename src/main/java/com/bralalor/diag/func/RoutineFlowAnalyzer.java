/*
 * Runs a diagnostic routine, given as an ordered list of steps, against vehicle ECUs one step at a
 * time and reports whether it succeeded. executeFlow loops over the list. For each step it
 * dispatches on the step type to a handler that talks to the ECU through DiagFactory, asks the
 * user through the listener's dialogs, or works on a shared key/value map. Every handler ends by
 * calling execStepFinish. That call picks the next index from the step's true/false goto fields,
 * stores the result and releases a semaphore the loop waits on, so dialog callbacks on another
 * thread can resume the flow. Values read or typed in one step are kept in the map for later
 * write, compare, seed and splice steps.
 */
package com.bralalor.diag.func;

import android.text.TextUtils;
import android.util.Log;

import com.velrezo.baselib.utils.HexString;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.constant.DialogType;
import com.bralalor.diag.exception.DiagException;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.utils.StringUtils;
import com.bralalor.diag.utils.VinCheckWrapper;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.vo.RoutineExecResult;
import com.bralalor.diag.vo.StepExecResult;
import com.bralalor.diag.xmlbean.CaseEntity;
import com.bralalor.diag.xmlbean.RoutineXmlBean;
import com.bralalor.diag.xmlbean.Step;
import com.bralalor.security.SecurityAccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class RoutineFlowAnalyzer implements IRoutineFlowAnalyzer {
    private static Logger logger = LogManager.getLogger(RoutineFlowAnalyzer.class);
    /**
     * Set by cancel(). It is read only at the top of each loop pass and at the start of the two
     * compare handlers, so a step already waiting on a dialog or on the ECU is not cut short by
     * it.
     */
    private boolean isCancelled;
    /**
     * Result of the step that finished last. It is written by execStepFinish or isEndStep,
     * possibly from a dialog callback thread, and copied into the routine result by step() after
     * the semaphore wait.
     */
    private StepExecResult stepExecResult;
    /**
     * Created with zero permits for each run. execStepFinish adds one permit and step() takes it,
     * so the loop moves on only after the current step has reported. When a handler finishes
     * before returning, the permit is already there and acquire returns at once.
     */
    private Semaphore stepSemaphore;
    private RoutineFlowAnalyzerListener routineFlowAnalyzerListener;
    /**
     * Routine variables keyed by the step's setValue/getValue names. INPUT, READ, WRITE and SPLICE
     * steps fill it; SEEDKEY, WRITE, READCOMPARE and SPLICE read it. Values are stored as String
     * and cast back on read. It is emptied at the start of every run.
     */
    private Map<String, Object> setGetMap = new HashMap<>();
    /**
     * Index of the next step to run. Only execStepFinish advances or redirects it, and it equals
     * maxStep when the routine must stop.
     */
    private int stepIndex;
    /**
     * Size of the step list, used both as the loop bound and as the stop value that execStepFinish
     * writes into stepIndex.
     */
    private int maxStep;
    /**
     * Receives step types that executeStep does not know; may be null, in which case such steps
     * fail.
     */
    private ICustAnalyzerFunc iCustAnalyzerFunc;
    /**
     * Number of retries the READCOMPARE handlers have made for the current step; step() resets it
     * to 0 before every step.
     */
    private int readCompareCount;

    @Override
    public RoutineExecResult executeFlow(Procedure procedure, ICustAnalyzerFunc iCustAnalyzerFunc) throws DiagException {
        // Starts at index 0, with the same checks and result as the overload below.
        return executeFlow(procedure, 0, iCustAnalyzerFunc);
    }

    @Override
    public RoutineExecResult executeFlow(Procedure procedure, int startStep, ICustAnalyzerFunc iCustAnalyzerFunc) throws DiagException {
        List<Step> stepList = procedure.getStepList();
        // Both checks run before any state is touched, so a rejected call leaves the map and index
        // from any earlier run as they were.
        if (stepList == null) {
            throw new DiagException("flow of routine is null.");
        }

        if (routineFlowAnalyzerListener == null) {
            throw new DiagException("routineFlowAnalyzerListener is null, please set routineFlowAnalyzerListener.");
        }
        // Values from a previous run are dropped here, and so is anything put in through
        // setKeyValueInMap before this call, so values must be provided from a step or the custom
        // analyzer during the run.
        setGetMap.clear();
        this.iCustAnalyzerFunc = iCustAnalyzerFunc;
        RoutineExecResult routineExecResult;
        isCancelled = false;
        routineExecResult = new RoutineExecResult();
        // A fresh semaphore per run discards any permit left over from an earlier run.
        stepSemaphore = new Semaphore(0);
        maxStep = stepList.size();

        // startStep is used as given. If it is at or beyond the list size, the loop body never
        // runs and the freshly created, untouched result is returned.
        this.stepIndex = startStep;
        // The loop ends when execStepFinish moves stepIndex to maxStep, when step() returns false
        // for an END step or an interrupted wait, or on cancel. Example: in a 5-step list, step 2
        // fails with fGoto 0, so stepIndex becomes 5 and the loop exits carrying step 2's failure
        // message.
        while (stepIndex < maxStep) {
            // Cancel is seen only between steps; the message replaces whatever the previous step
            // had reported.
            if (isCancelled()) {
                logger.warn("RoutineFlowAnalyzer is canceled.");
                routineExecResult.setSuccess(false);
                routineExecResult.setMessage(StringResource.get().getString(R.string.routine_is_canceled));
                break;
            }
            if (!step(stepList, procedure, routineExecResult)) {
                break;
            }
        }

        return routineExecResult;
    }

    /**
     * Runs one step and blocks until it reports. It returns false to stop the loop after an END
     * step or an interrupted wait; otherwise it returns true and leaves the stop decision to
     * stepIndex.
     */
    private boolean step(List<Step> stepList, Procedure procedure, RoutineExecResult routineExecResult) throws DiagException {
        if (logger.isTraceEnabled())
            logger.trace("stepIndex:" + stepIndex);
        Step step = stepList.get(stepIndex);
        readCompareCount = 0;
        // END steps never reach the ECU. Their preset result becomes the routine result and the
        // loop stops without touching stepIndex.
        if (isEndStep(procedure, step)) {
            convertStep2RoutineExecRet(stepExecResult, routineExecResult);
            return false;
        }

        // executeStep may return while the step is still open, for example with a dialog showing.
        // The acquire below then waits until the handler or its dialog callback calls
        // execStepFinish. A handler path that never calls it leaves this thread waiting.
        executeStep(procedure, step);

        try {
            stepSemaphore.acquire();
        } catch (InterruptedException e) {
            // Interrupting the waiting thread is reported as a failed routine whose message is the
            // literal "cancel".
            routineExecResult.setSuccess(false);
            routineExecResult.setMessage("cancel");
            return false;
        }

        // Each finished step overwrites the routine result, so only the last step before the loop
        // ends decides success and message.
        convertStep2RoutineExecRet(stepExecResult, routineExecResult);
        return true;
    }

    /**
     * Copies the success flag and message. It does nothing when either side is null, which happens
     * when an END step is reached before any other step has finished.
     */
    private void convertStep2RoutineExecRet(StepExecResult stepExecResult, RoutineExecResult routineExecResult) {
        if (stepExecResult == null || routineExecResult == null) {
            return;
        }

        routineExecResult.setSuccess(stepExecResult.isSuccess());
        routineExecResult.setMessage(stepExecResult.getMessage());
    }

    /**
     * Recognises a step of type END and prepares its result. With no exceptionExit, the routine
     * ends as failed with the step's text as message. With exceptionExit "1" it ends as successful
     * with no message. Any other value leaves the new StepExecResult as constructed.
     */
    private boolean isEndStep(Procedure procedure, Step step) {
        if ("END".equals(step.getStepType())) {
            StepExecResult stepExecResult = new StepExecResult();
            if (TextUtils.isEmpty(step.getExceptionExit())) {
                stepExecResult.setMessage(step.getText());
                stepExecResult.setSuccess(false);
            } else if ("1".equals(step.getExceptionExit())) {
                stepExecResult.setSuccess(true);
            }

            // Kept in the field so step() can copy it like any other step's result.
            this.stepExecResult = stepExecResult;
            return true;
        }

        return false;
    }

    /**
     * Dispatches on the exact, case-sensitive step type string. Each handler must end with
     * execStepFinish. Unknown types go to the custom analyzer, which receives this instance so it
     * can call execStepFinish, the map accessors and the ECU helpers itself. Without a custom
     * analyzer the step fails.
     */
    @Override
    public void executeStep(Procedure procedure, Step step) throws DiagException {
        String stepType = step.getStepType();
        switch (stepType) {
            case "SEEDKEY":
                seedKey(procedure, step);
                break;
            case "SEEDKEYUP6":
                seedKeyUp6(procedure, step);
                break;
            case "NOTICE":
                noticeUser(procedure, step);
                break;
            case "NOTICEYN":
                noticeYNUser(procedure, step);
                break;
            case "INPUT":
                showInputDialog(procedure, step);
                break;
            case "SET":
                setWithStepItem(procedure, step);
                break;
            case "READ":
                readFromECU(procedure, step);
                break;
            case "WRITE":
                writeToEcu(procedure, step);
                break;
            case "READCOMPARE":
                readCompareResult(procedure, step);
                break;
            case "CIRCLE":
                circleReadFromECU(procedure, step);
                break;
            case "SEND":
                sendTP(procedure, step);
                break;
            case "AUTH":
                auth(procedure, step);
                break;
            case "SPLICE":
                splice(procedure, step);
                break;
            case "READCOMPARERESULTANGLE":
                readCompareResultAngle(procedure, step);
                break;
            default:
                if (logger.isTraceEnabled())
                    logger.trace("step: " + step.getStepType() + " iCustAnalyzerFunc:" + iCustAnalyzerFunc);
                if (iCustAnalyzerFunc != null) {
                    iCustAnalyzerFunc.executeStep(procedure, step, this);
                } else {
                    haveNoMatchStepType(procedure, step);
                }

        }

        // The step's sleep value pauses this thread after the handler returns and before step()
        // waits, so it delays the next step, not the current one. An interruption only ends the
        // pause early.
        try {
            if (step.getSleep() > 0) {
                Thread.sleep(step.getSleep());

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails the step with a message naming the unknown type; with no false goto set, this ends the
     * routine.
     */
    private void haveNoMatchStepType(Procedure procedure, Step step) {
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(false);
        stepExecResult.setMessage(StringResource.get().getString(R.string.have_no_match_step_type, step.getStepType()));
        execStepFinish(stepExecResult, step);
    }


    /**
     * Shows the step's case texts, joined by CRLF, in a cancellable alert. The goto fields decide
     * what the buttons mean. Both set or both zero: confirm succeeds and cancel fails with a
     * cancel message. Only tGoto set: cancel fails without a message. Only fGoto set: both buttons
     * fail, and confirm carries the notice text, so the flow branches to fGoto either way.
     */
    private void noticeUser(final Procedure procedure, final Step step) {
        StringBuilder noticeText = new StringBuilder();
        RoutineXmlBean.CaseListBean caseListBean = step.getCaseListBean();
        if (caseListBean != null && caseListBean.getCaseList() != null) {
            List<CaseEntity> caseList = caseListBean.getCaseList();
            for (int i = 0; i < caseList.size(); i++) {
                noticeText.append(caseList.get(i).getText());
                if (i < caseList.size() - 1) {
                    noticeText.append("\r\n");
                }
            }
        }

        // && binds tighter than ||, so this reads (both > 0) or (both == 0). Example: tGoto 4 with
        // fGoto 0 skips this branch and takes the next one.
        if (step.gettGoto() > 0 && step.getfGoto() > 0
                || step.gettGoto() == 0 && step.getfGoto() == 0) {
            routineFlowAnalyzerListener.showDialog(DialogType.ALERT_CAN_CANCEL, procedure.getVehicleName(), procedure.getEcuName(), noticeText.toString(), new OnDialogClickListener() {
                @Override
                public void confirm(String text) {
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setSuccess(true);
                    execStepFinish(stepExecResult, step);
                }

                @Override
                public void cancel() {
                    // With both gotos zero, this failure has no false goto, so execStepFinish ends
                    // the routine.
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_routine));
                    stepExecResult.setSuccess(false);
                    execStepFinish(stepExecResult, step);
                }
            });
        } else if (step.gettGoto() > 0) {
            routineFlowAnalyzerListener.showDialog(DialogType.ALERT_CAN_CANCEL, procedure.getVehicleName(), procedure.getEcuName(), noticeText.toString(), new OnDialogClickListener() {
                @Override
                public void confirm(String text) {
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setSuccess(true);
                    execStepFinish(stepExecResult, step);
                }

                @Override
                public void cancel() {
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setSuccess(false);
                    execStepFinish(stepExecResult, step);
                }
            });
        } else if (step.getfGoto() > 0) {
            routineFlowAnalyzerListener.showDialog(DialogType.ALERT_CAN_CANCEL, procedure.getVehicleName(), procedure.getEcuName(), noticeText.toString(), new OnDialogClickListener() {
                @Override
                public void confirm(String text) {
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setSuccess(false);
                    // The notice text becomes the failure message, which reaches the routine
                    // result if the branch target ends the run.
                    stepExecResult.setMessage(noticeText.toString());
                    execStepFinish(stepExecResult, step);
                }

                @Override
                public void cancel() {
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setSuccess(false);
                    execStepFinish(stepExecResult, step);
                }
            });
        }
    }

    /**
     * Asks a yes/no question built from the case texts. Confirm reports success, which
     * execStepFinish sends to tGoto; cancel reports failure, sent to fGoto. The dialog is shown
     * only when both gotos are positive.
     */
    private void noticeYNUser(final Procedure procedure, final Step step) {
        StringBuilder noticeText = new StringBuilder();
        RoutineXmlBean.CaseListBean caseListBean = step.getCaseListBean();
        if (caseListBean != null && caseListBean.getCaseList() != null) {
            List<CaseEntity> caseList = caseListBean.getCaseList();
            for (int i = 0; i < caseList.size(); i++) {
                noticeText.append(caseList.get(i).getText());
                if (i < caseList.size() - 1) {
                    noticeText.append("\r\n");
                }
            }
        }
        if (step.gettGoto() > 0 && step.getfGoto() > 0) {
            routineFlowAnalyzerListener.showDialog(DialogType.ALERT_YN, procedure.getVehicleName(), procedure.getEcuName(), noticeText.toString(), new OnDialogClickListener() {
                @Override
                public void confirm(String text) {
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setSuccess(true);
                    execStepFinish(stepExecResult, step);
                }

                @Override
                public void cancel() {
                    StepExecResult stepExecResult = new StepExecResult();
                    stepExecResult.setSuccess(false);
                    execStepFinish(stepExecResult, step);
                }
            });
        }
    }

    /**
     * Asks the user for a value, converts it and stores it in the map under the step's setValue
     * key. The key is required. If the map already holds a non-empty value for it, the dialog is
     * skipped and the step succeeds, so a value entered once is reused for the rest of the run.
     * Only the INPUT_DATA sub type shows a dialog.
     */
    private void showInputDialog(final Procedure procedure, final Step step) {
        Log.d("cyy", "showInputDialog");
        final String setValueKey = step.getSetValue();
        if (TextUtils.isEmpty(setValueKey)) {
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.input_unconfig_set_value, step.getStepType()));
            execStepFinish(stepExecResult, step);
            return;
        } else {
            if (!TextUtils.isEmpty((String) setGetMap.get(setValueKey))) {
                StepExecResult stepExecResult = new StepExecResult();
                stepExecResult.setSuccess(true);
                execStepFinish(stepExecResult, step);
                return;
            }
        }

        String stepSubType = step.getStepSubType();
        if (TextUtils.isEmpty(stepSubType)) {
            StepExecResult stepExecResult = new StepExecResult();
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.step_type_no_sub_type, step.getStepType()));
            execStepFinish(stepExecResult, step);
            return;
        }

        switch (stepSubType) {
            case "INPUT_DATA":
                routineFlowAnalyzerListener.showDialog(DialogType.INPUT_DATA, procedure.getVehicleName(), procedure.getEcuName(), step.getText(), new OnDialogClickListener() {
                    @Override
                    public void confirm(String text) {
                        // String.matches requires the whole text to match the configured pattern,
                        // not just a part of it.
                        String regCheck = step.getRegCheck();
                        if (!TextUtils.isEmpty(regCheck) && !text.matches(regCheck)) {
                            StepExecResult stepExecResult = new StepExecResult();
                            stepExecResult.setSuccess(false);
                            stepExecResult.setMessage(StringResource.get().getString(R.string.invalid_text));
                            execStepFinish(stepExecResult, step);
                            return;
                        }

                        // Only a key named exactly "VIN" gets the extra check through
                        // VinCheckWrapper; an empty text skips it.
                        if (!TextUtils.isEmpty(setValueKey) && "VIN".equals(setValueKey)
                                && !TextUtils.isEmpty(text) && !VinCheckWrapper.isBralalorVin(text)) {
                            StepExecResult stepExecResult = new StepExecResult();
                            stepExecResult.setSuccess(false);
                            stepExecResult.setMessage(StringResource.get().getString(R.string.input_valid_vin));
                            execStepFinish(stepExecResult, step);
                            return;
                        }
                        // Scales by the factor and truncates toward zero with the int cast.
                        // Example: text "12.5" with factor "10" gives 125.0, then "125". A
                        // non-number in either the factor or the text fails the step with
                        // invalid_text.
                        if (!TextUtils.isEmpty(step.getFactor())) {
                            try {
                                double factor = Double.parseDouble(step.getFactor());
                                text = String.valueOf((int) (Double.parseDouble(text) * factor));
                            } catch (NumberFormatException e) {
                                StepExecResult stepExecResult = new StepExecResult();
                                stepExecResult.setSuccess(false);
                                stepExecResult.setMessage(StringResource.get().getString(R.string.invalid_text));
                                execStepFinish(stepExecResult, step);
                                return;
                            }
                        }

                        // The offset is added after the factor and the sum truncated again.
                        // Example: "125" with offset "3" gives "128".
                        if (!TextUtils.isEmpty(step.getOffset())) {
                            double offset = Double.parseDouble(step.getOffset());
                            text = String.valueOf((int) (Double.parseDouble(text) + offset));
                        }

                        // Turns the value into hex text. ASCII2HEX goes through
                        // HexString.asciiToHex; DOU3_2INT is the value ×1000, DOU2INT the value
                        // ×10 and DEC2HEX the integer itself, each written by Integer.toHexString
                        // in lower case. Example: "128" with DEC2HEX gives "80"; "1.5" with
                        // DOU3_2INT gives 1500, then "5dc". Other types leave the text unchanged.
                        if (!TextUtils.isEmpty(step.getParaType())) {
                            String paraType = step.getParaType();
                            switch (paraType) {
                                case "ASCII2HEX":
                                    text = HexString.asciiToHex(text);
                                    break;
                                case "DOU3_2INT":
                                    text = Integer.toHexString((int) (Double.parseDouble(text) * 1000));
                                    break;
                                case "DEC2HEX":
                                    text = Integer.toHexString((Integer.parseInt(text)));
                                    break;
                                case "DOU2INT":
                                    text = Integer.toHexString((int) (Double.parseDouble(text) * 10));
                                    break;
                            }
                        }

                        // A positive length fits the text: a longer text keeps its first
                        // characters, a shorter one goes to fixWithZeroInHigh. Example: length 4
                        // turns "12345" into "1234" and passes "80" to fixWithZeroInHigh(4, "80").
                        if (step.getLength() > 0) {
                            if (text.length() > step.getLength()) {
                                text = text.substring(0, step.getLength());
                            } else if (text.length() < step.getLength()) {
                                text = HexString.fixWithZeroInHigh(step.getLength(), text);
                            }
                        }

                        // appendValue is added after the length step, so its characters are not
                        // counted in the length.
                        String appendValue = step.getAppendValue();
                        if (!TextUtils.isEmpty(appendValue)) {
                            text = text + appendValue.trim();
                        }

                        // An empty result is not stored, so the key stays unset and a later INPUT
                        // step with the same key shows the dialog again.
                        if (!TextUtils.isEmpty(text)) {
                            setGetMap.put(setValueKey, text);
                        }

                        StepExecResult stepExecResult = new StepExecResult();
                        stepExecResult.setSuccess(true);
                        // The converted text is returned as the message so the listener can show
                        // what will be used.
                        stepExecResult.setMessage(text);
                        execStepFinish(stepExecResult, step);
                    }

                    @Override
                    public void cancel() {
                        StepExecResult stepExecResult = new StepExecResult();
                        stepExecResult.setSuccess(false);
                        stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_data_input));
                        execStepFinish(stepExecResult, step);
                    }
                });
                break;
        }
    }

    /**
     * Hands the step to the listener so it can update its display, then succeeds; neither the ECU
     * nor the map is touched.
     */
    private void setWithStepItem(Procedure procedure, Step step) {
        routineFlowAnalyzerListener.updateStepState(step);
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(true);
        execStepFinish(stepExecResult, step);
    }


    /**
     * Performs a seed/key exchange. It sends requestCMD, takes the seed from the reply, computes a
     * key with getKey and sends it appended to the step's 27KeyReqCMD. Each distinct failure gets
     * its own message: a wrong reply shows the request and the reply, and no reply shows
     * negMessage or a generic seed/key failure.
     */
    private void seedKey(Procedure procedure, Step step) throws DiagException {
        StepExecResult stepExecResult = new StepExecResult();
        String requestCMD = step.getRequestCMD();

        // The step's ecuOverride, when set, replaces the procedure's ECU, and that one name is
        // passed as both ECU name arguments.
        String ecuOverride = procedure.getEcuName();
        if (!TextUtils.isEmpty(step.getEcuOverride())) {
            ecuOverride = step.getEcuOverride();
        }

        if (logger.isTraceEnabled())
            logger.trace("Routine(SEED_KEY)" + " -> ECU:" + procedure.getEcuName() + " requestCmd:" + requestCMD);
        DiagHexaResult diagHexaResult = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD);
        // With noCareNoResponse "true" (Boolean.valueOf accepts any letter case), result code 0
        // with an empty message counts as success, and no key exchange happens.
        if (!TextUtils.isEmpty(step.getNoCareNoResponse()) && Boolean.valueOf(step.getNoCareNoResponse())
                && diagHexaResult.getResult() == 0 && TextUtils.isEmpty(diagHexaResult.getMessage())) {
            stepExecResult.setSuccess(true);
            execStepFinish(stepExecResult, step);
            return;
        }

        String hexResponse = diagHexaResult.getMessage();
        // The step's own positive prefix wins; otherwise the prefix is derived from requestCMD by
        // StringUtils.getUdsPosResponse.
        String posResponse = TextUtils.isEmpty(step.getPosResponse()) ? StringUtils.getUdsPosResponse(requestCMD) : step.getPosResponse();
        if (logger.isTraceEnabled())
            logger.trace("Routine(SEED_KEY)" + " -> ECU:" + ecuOverride + " hexResponse:" + hexResponse);
        // A reply starting with the fixed prefix "67010000" is taken as success at once and no key
        // is sent. It is tested before the general posResponse match.
        if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith("67010000")) {
            stepExecResult.setSuccess(true);
            execStepFinish(stepExecResult, step);
        } else if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(posResponse)) {
            // The seed is everything after the first four hex characters ("67".length() + 2 = 4).
            // Example: a reply "6701A1B2C3D4" gives seed "A1B2C3D4".
            String seed = hexResponse.substring("67".length() + 2);
            String key = "";
            int securityAccessValue = SeedKey.getSecurityAccessLevel(posResponse);

            String lastReadCount = "";
            // An optional map value passed on to getKey; a getValue key missing from the map gives
            // null.
            String getValue = step.getGetValue();
            if (!TextUtils.isEmpty(getValue)) {
                lastReadCount = (String) setGetMap.get(getValue);
            }

            key = getKey(procedure.getVehicleName(), ecuOverride, seed, securityAccessValue, lastReadCount);

            // The key request is this command followed by the key, fitted to 8 hex characters. Its
            // positive prefix is derived from this command only and never from the step's
            // posResponse.
            String requestCMD1 = step.get27KeyReqCMD();
            if (logger.isTraceEnabled())
                logger.trace("Routine(SEED_KEY)" + " -> ECU:" + ecuOverride + " requestCmd1:" + requestCMD1 + HexString.fixWithZeroInHigh(8, key));
            String hexResponse1 = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD1 + HexString.fixWithZeroInHigh(8, key)).getMessage();
            if (logger.isTraceEnabled())
                logger.trace("Routine(SEED_KEY)" + " -> ECU:" + ecuOverride + " hexResponse2:" + hexResponse1);
            String posResponse1 = StringUtils.getUdsPosResponse(requestCMD1);
            if (!TextUtils.isEmpty(hexResponse1) && hexResponse1.startsWith(posResponse1)) {
                stepExecResult.setSuccess(true);
                execStepFinish(stepExecResult, step);
            } else {
                if (!TextUtils.isEmpty(hexResponse1)) {
                    stepExecResult.setSuccess(false);
                    stepExecResult.setMessage(StringResource.get().getString(R.string.error_exec_fail, requestCMD1 + HexString.fixWithZeroInHigh(8, key), hexResponse1));
                    execStepFinish(stepExecResult, step);
                } else {
                    stepExecResult.setSuccess(false);
                    String negMessage = step.getNegMessage();
                    if (!TextUtils.isEmpty(negMessage)) {
                        stepExecResult.setMessage(negMessage);
                    } else {
                        stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_key_request_fail, requestCMD1));
                    }
                    execStepFinish(stepExecResult, step);
                }
            }
        } else {
            if (!TextUtils.isEmpty(hexResponse)) {
                stepExecResult.setSuccess(false);
                stepExecResult.setMessage(StringResource.get().getString(R.string.error_exec_fail, requestCMD, hexResponse));
                execStepFinish(stepExecResult, step);
            } else {
                stepExecResult.setSuccess(false);
                String negMessage = step.getNegMessage();
                if (!TextUtils.isEmpty(negMessage)) {
                    stepExecResult.setMessage(negMessage);
                } else {
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_seed_request_fail, requestCMD));
                }
                execStepFinish(stepExecResult, step);
            }
        }
    }

    /**
     * Performs the same exchange as seedKey, with a second attempt. The first key comes from
     * getDelphiCanKey for DELPHI_CAN, or from SeedKey.seedToKey otherwise. If the ECU rejects it,
     * a fresh seed is requested with the same requestCMD and a key from SecurityAccess.encipher is
     * sent. There is no noCareNoResponse shortcut here.
     */
    private void seedKeyUp6(Procedure procedure, Step step) throws DiagException {
        StepExecResult stepExecResult = new StepExecResult();
        String requestCMD = step.getRequestCMD();

        String ecuOverride = procedure.getEcuName();
        if (!TextUtils.isEmpty(step.getEcuOverride())) {
            ecuOverride = step.getEcuOverride();
        }

        if (logger.isTraceEnabled())
            logger.trace("Routine(SEED_KEY)" + " -> ECU:" + procedure.getEcuName() + " requestCmd:" + requestCMD);
        DiagHexaResult diagHexaResult = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD);
        String hexResponse = diagHexaResult.getMessage();
        String posResponse = TextUtils.isEmpty(step.getPosResponse()) ? StringUtils.getUdsPosResponse(requestCMD) : step.getPosResponse();
        if (logger.isTraceEnabled())
            logger.trace("Routine(SEED_KEY)" + " -> ECU:" + ecuOverride + " hexResponse:" + hexResponse);
        if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith("67010000")) {
            stepExecResult.setSuccess(true);
            execStepFinish(stepExecResult, step);
        } else if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(posResponse)) {
            String seed = hexResponse.substring("67".length() + 2);
            String key = "";
            int securityAccessValue = SeedKey.getSecurityAccessLevel(posResponse);

            String lastReadCount = "";
            String getValue = step.getGetValue();
            if (!TextUtils.isEmpty(getValue)) {
                lastReadCount = (String) setGetMap.get(getValue);
            }

            if (!TextUtils.isEmpty(ecuOverride) && "DELPHI_CAN".equals(ecuOverride)) {
                key = HexString.bytesToHex(SecurityAccess.getDelphiCanKey(HexString.hexToByteArray(seed)));
            } else {
                key = SeedKey.seedToKey(ecuOverride, ecuOverride, seed, securityAccessValue, "");
            }

            String requestCMD1 = step.get27KeyReqCMD();
            if (logger.isTraceEnabled())
                logger.trace("Routine(SEED_KEY)" + " -> ECU:" + ecuOverride + " requestCmd1:" + requestCMD1 + HexString.fixWithZeroInHigh(8, key));
            String hexResponse1 = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD1 + HexString.fixWithZeroInHigh(8, key)).getMessage();
            if (logger.isTraceEnabled())
                logger.trace("Routine(SEED_KEY)" + " -> ECU:" + ecuOverride + " hexResponse2:" + hexResponse1);
            String posResponse1 = StringUtils.getUdsPosResponse(requestCMD1);
            if (!TextUtils.isEmpty(hexResponse1) && hexResponse1.startsWith(posResponse1)) {
                stepExecResult.setSuccess(true);
                execStepFinish(stepExecResult, step);
            } else {
                // The second seed request is checked against the same fixed prefix and posResponse
                // as the first, so an ECU that now replies with that prefix ends the step as
                // successful.
                String hexResponse2 = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD).getMessage();
                if (!TextUtils.isEmpty(hexResponse2) && hexResponse2.startsWith("67010000")) {
                    stepExecResult.setSuccess(true);
                    execStepFinish(stepExecResult, step);
                } else if (!TextUtils.isEmpty(hexResponse2) && hexResponse2.startsWith(posResponse)) {
                    String seed2 = hexResponse2.substring("67".length() + 2);
                    key = HexString.bytesToHex(SecurityAccess.encipher(HexString.hexToByteArray(seed2)));

                    if (logger.isTraceEnabled())
                        logger.trace("Routine(SEED_KEY)" + " -> ECU:" + ecuOverride + " requestCmd1:" + requestCMD1 + HexString.fixWithZeroInHigh(8, key));
                    String hexResponse3 = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD1 + HexString.fixWithZeroInHigh(8, key)).getMessage();
                    if (!TextUtils.isEmpty(hexResponse3) && hexResponse3.startsWith(posResponse1)) {
                        stepExecResult.setSuccess(true);
                        execStepFinish(stepExecResult, step);
                    } else if (!TextUtils.isEmpty(hexResponse3)) {
                        stepExecResult.setSuccess(false);
                        stepExecResult.setMessage(StringResource.get().getString(R.string.error_exec_fail, requestCMD1 + HexString.fixWithZeroInHigh(8, key), hexResponse3));
                        execStepFinish(stepExecResult, step);
                    } else {
                        stepExecResult.setSuccess(false);
                        String negMessage = step.getNegMessage();
                        if (!TextUtils.isEmpty(negMessage)) {
                            stepExecResult.setMessage(negMessage);
                        } else {
                            stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_key_request_fail, requestCMD1));
                        }
                        execStepFinish(stepExecResult, step);
                    }
                } else {
                    if (!TextUtils.isEmpty(hexResponse2)) {
                        stepExecResult.setSuccess(false);
                        stepExecResult.setMessage(StringResource.get().getString(R.string.error_exec_fail, requestCMD, hexResponse2));
                        execStepFinish(stepExecResult, step);
                    } else {
                        stepExecResult.setSuccess(false);
                        String negMessage = step.getNegMessage();
                        if (!TextUtils.isEmpty(negMessage)) {
                            stepExecResult.setMessage(negMessage);
                        } else {
                            stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_seed_request_fail, requestCMD));
                        }
                        execStepFinish(stepExecResult, step);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(hexResponse)) {
                stepExecResult.setSuccess(false);
                stepExecResult.setMessage(StringResource.get().getString(R.string.error_exec_fail, requestCMD, hexResponse));
                execStepFinish(stepExecResult, step);
            } else {
                stepExecResult.setSuccess(false);
                String negMessage = step.getNegMessage();
                if (!TextUtils.isEmpty(negMessage)) {
                    stepExecResult.setMessage(negMessage);
                } else {
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_seed_request_fail, requestCMD));
                }
                execStepFinish(stepExecResult, step);
            }
        }
    }

    /**
     * Picks the key algorithm by ECU name and model and returns the key as hex. UP6_CAN uses
     * SeedKey.seedToKey, except that an empty model or one of eight listed names uses
     * SecurityAccess.encipher. DELPHI_CAN uses getDelphiCanKey. Any other name uses seedToKey.
     * seedToKey always receives "" as its last argument.
     */
    private String getKey(String model, String ecuOverride, String seed, int iSecurityLevel, String lastReadCount) {
        String realName = "";
        String keyResult = "";
        Log.d("cyy", "model:" + model + " ecuName:" + ecuOverride + " seed:" + seed + " iSecurityLevel:" + iSecurityLevel + " learnMask:" + lastReadCount);
        if (!TextUtils.isEmpty(ecuOverride) && "UP6_CAN".equals(ecuOverride)) {
            // Every "(isEmpty(model) || ...)" term is true once model is known to be non-empty, so
            // the whole test means: model is non-empty and equals none of the names. Example:
            // "Z10" or "" takes the encipher branch; any other non-empty model takes seedToKey.
            if (!TextUtils.isEmpty(model) && (TextUtils.isEmpty(model) || !"700CL".equals(model))
                    && (TextUtils.isEmpty(model) || !"6L30".equals(model))
                    && (TextUtils.isEmpty(model) || !"6L32".equals(model))
                    && (TextUtils.isEmpty(model) || !"TRAIL800".equals(model))
                    && (TextUtils.isEmpty(model) || !"Z10".equals(model))
                    && (TextUtils.isEmpty(model) || !"UFORCE600 (CF600UU)".equals(model))
                    && (TextUtils.isEmpty(model) || !"UFORCE1000 (CF1000UU)".equals(model))
                    && (TextUtils.isEmpty(model) || !"UFORCE1000 (CF1000UTR-3)".equals(model))) {
                realName = ecuOverride;
                logger.info("realName:" + realName + "(春风算法)");
                keyResult = SeedKey.seedToKey(ecuOverride, ecuOverride, seed, iSecurityLevel, "");
            } else {
                //联电算法
                realName = ecuOverride;
                logger.info("realName:" + realName + "(联电算法)");
                keyResult = HexString.bytesToHex(SecurityAccess.encipher(HexString.hexToByteArray(seed)));
            }
        } else if (!TextUtils.isEmpty(ecuOverride) && "DELPHI_CAN".equals(ecuOverride)) {
            // Model plays no part here; only the seed is used.
            keyResult = HexString.bytesToHex(SecurityAccess.getDelphiCanKey(HexString.hexToByteArray(seed)));
        } else {
            realName = ecuOverride;
            logger.info("realName:" + realName + "(春风算法)");
            keyResult = SeedKey.seedToKey(ecuOverride, ecuOverride, seed, iSecurityLevel, "");
        }
        return keyResult;
    }

    /**
     * Sends requestCMD and, on a positive reply, copies a slice of it into the map under setValue.
     * Three flags short-circuit this. noCareResponse2 sends without reading and succeeds;
     * noCareNoResponse succeeds on result 0 with an empty message; noCareResponse succeeds on any
     * reply. Otherwise a non-positive reply is re-requested up to count times, 500 ms apart,
     * before the step fails.
     */
    private void readFromECU(Procedure procedure, Step step) throws DiagException {
        StepExecResult stepExecResult = new StepExecResult();
        String requestCMD = step.getRequestCMD();

        String ecuOverride = procedure.getEcuName();
        if (!TextUtils.isEmpty(step.getEcuOverride())) {
            ecuOverride = step.getEcuOverride();
        }
        if (!TextUtils.isEmpty(step.getNoCareResponse2()) && Boolean.valueOf(step.getNoCareResponse2())) {
            communication2EcuNoResp(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD);
            stepExecResult.setSuccess(true);
            execStepFinish(stepExecResult, step);
            return;
        }

        DiagHexaResult diagHexaResult = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD);
        if (!TextUtils.isEmpty(step.getNoCareNoResponse()) && Boolean.valueOf(step.getNoCareNoResponse())
                && diagHexaResult.getResult() == 0 && TextUtils.isEmpty(diagHexaResult.getMessage())) {
            stepExecResult.setSuccess(true);
            execStepFinish(stepExecResult, step);
            return;
        }

        if (!TextUtils.isEmpty(step.getNoCareResponse()) && Boolean.valueOf(step.getNoCareResponse())) {
            stepExecResult.setSuccess(true);
            execStepFinish(stepExecResult, step);
            return;
        }

        boolean isPosResp = false;
        int count = step.getCount();
        String hexResponse = diagHexaResult.getMessage();
        String posResponse = TextUtils.isEmpty(step.getPosResponse()) ? StringUtils.getUdsPosResponse(requestCMD) : step.getPosResponse();
        // When the step sets no negative prefix, "7F" is used.
        String negResponse = TextUtils.isEmpty(step.getNegResponse()) ? "7F" : step.getNegResponse();
        if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(posResponse)) {
            isPosResp = true;
        }

        // A count of 0 or less means no retries. hexResponse keeps the last reply, so failure
        // messages describe the final attempt.
        if (!isPosResp) {
            for (int i = 0; i < count; i++) {
                hexResponse = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD).getMessage();

                if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(posResponse)) {
                    isPosResp = true;
                }

                if (isPosResp) {
                    break;
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (isPosResp) {
            // The slice starts after the positive prefix. start = posResponse.length() + position;
            // end = start + size, or the end of the reply when size is 0 or less. Example: a
            // 6-character prefix, position 2 and size 4 on a 20-character reply take characters 8
            // to 11. A reply too short for this stores nothing, yet the step still succeeds.
            if (hexResponse.length() >= posResponse.length() + step.getPosition() + (step.getSize())) {
                int startIndex = posResponse.length() + step.getPosition();
                int endIndex = hexResponse.length();
                if (step.getSize() > 0) {
                    endIndex = posResponse.length() + step.getPosition() + (step.getSize());
                }

                if (startIndex < endIndex) {
                    hexResponse = hexResponse.substring(startIndex, endIndex);
                    // The message keeps the raw hex slice even when HEX2ASCII converts the stored
                    // value.
                    stepExecResult.setMessage(hexResponse);
                    String setValue = step.getSetValue();
                    if (!TextUtils.isEmpty(setValue)) {
                        String paraType = step.getParaType();
                        if (!TextUtils.isEmpty(paraType)) {
                            switch (paraType) {
                                case "HEX2ASCII":
                                    hexResponse = HexString.hexStr2ASCII(hexResponse);
                                    break;
                            }
                        }

                        setGetMap.put(setValue, hexResponse);
                    }

                }
            }

            stepExecResult.setSuccess(true);
            execStepFinish(stepExecResult, step);
        } else {
            if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(negResponse)) {
                // noCareResult counts only when it is exactly "true" (String.equals,
                // case-sensitive), unlike the flags read through Boolean.valueOf.
                if (!TextUtils.isEmpty(step.getNoCareResult()) && step.getNoCareResult().equals("true")) {
                    stepExecResult.setSuccess(true);
                } else {
                    stepExecResult.setSuccess(false);
                    if (!TextUtils.isEmpty(step.getNegMessage())) {
                        // With negMessage set, the ecu_read_neg_response_w text is filled with the
                        // step's negResponse, not with negMessage itself.
                        stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_neg_response_w, requestCMD, hexResponse, step.getNegResponse()));
                    } else {
                        stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_neg_response, requestCMD, hexResponse));
                    }
                }
                execStepFinish(stepExecResult, step);
            } else {
                // Reached when the reply is empty or starts with neither prefix.
                if (!TextUtils.isEmpty(step.getNoCareResult()) && step.getNoCareResult().equals("true")) {
                    stepExecResult.setSuccess(true);
                } else {
                    stepExecResult.setSuccess(false);
                    String negMessage = step.getNegMessage();
                    if (!TextUtils.isEmpty(step.getNegMessage())) {
                        stepExecResult.setMessage(negMessage);
                    } else {
                        if (!TextUtils.isEmpty(hexResponse)) {
                            if (!TextUtils.isEmpty(posResponse)) {
                                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_invalid_resp, hexResponse, posResponse));
                            } else {
                                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_request_response, requestCMD, hexResponse));
                            }
                        } else {
                            stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_not_response, requestCMD));
                        }
                    }
                }
                execStepFinish(stepExecResult, step);

            }
        }
    }

    /**
     * Reads a value from the ECU and picks a matching case. Depending on that case it retries,
     * ends the step with the case's text, or shows two angle readings from the reply to the user.
     * Unlike readCompareResult, the request is never extended with a map value.
     */
    private void readCompareResultAngle(final Procedure procedure, final Step step) throws DiagException {
        StepExecResult stepExecResult = new StepExecResult();
        // This check also runs on every recursive retry, so cancel stops a retry loop after the
        // current wait.
        if (isCancelled()) {
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.routine_is_canceled));
            execStepFinish(stepExecResult, step);
            return;
        }

        String requestCMD = step.getRequestCMD();

        String ecuOverride = procedure.getEcuName();
        if (!TextUtils.isEmpty(step.getEcuOverride())) {
            ecuOverride = step.getEcuOverride();
        }
        String hexResponse;
        // ECU names starting with "KBOX" pass the longer timeout argument 30000 to DiagFactory;
        // other names use its default.
        if (ecuOverride.startsWith("KBOX")) {
            hexResponse = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD, 30000).getMessage();
        } else {
            hexResponse = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD).getMessage();
        }

        String posResponse = TextUtils.isEmpty(step.getPosResponse()) ? StringUtils.getUdsPosResponse(requestCMD) : step.getPosResponse();
        String negResponse = TextUtils.isEmpty(step.getNegResponse()) ? "7F" : step.getNegResponse();
        if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(posResponse)) {
            // The check covers both the result slice and the low-angle slice that ends at 8 +
            // size.
            if (hexResponse.length() < step.getPosition() + (step.getSize())
                    || hexResponse.length() < step.getSize() + 8) {
                stepExecResult.setSuccess(false);
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_value_size_not_match, requestCMD));
                execStepFinish(stepExecResult, step);
            } else {
                // position counts from the start of the reply, prefix included, unlike
                // readFromECU.
                String result = hexResponse.substring(step.getPosition(), step.getPosition() + (step.getSize()));
                // The angles are read from fixed offsets 6 and 8 with the step's size. With size 2
                // they are characters 6–7 and 8–9; a larger size makes them overlap.
                String highAngle = hexResponse.substring(6, step.getSize() + 6);
                String lowAngle = hexResponse.substring(8, step.getSize() + 8);
                String mask = step.getMask();
                if (!TextUtils.isEmpty(mask) && !TextUtils.isEmpty(result)) {
                    // Example: result "A5" with mask "F0" gives 0xA0; offset "4" then shifts it to
                    // 0x0A, and HexString.formatHex formats the text. The offset is a decimal bit
                    // count.
                    result = HexString.formatHex(Integer.toHexString(Integer.parseInt(result, 16) & Integer.parseInt(mask, 16)));
                }

                String offset = step.getOffset();
                if (!TextUtils.isEmpty(offset) && !TextUtils.isEmpty(result)) {
                    result = HexString.formatHex(Integer.toHexString(Integer.parseInt(result, 16) >> Integer.parseInt(offset)));
                }
                if (step.getCaseListBean() != null && step.getCaseListBean().getCaseList() != null && step.getCaseListBean().getCaseList().size() > 0) {
                    List<CaseEntity> caseList = step.getCaseListBean().getCaseList();
                    // The last case is the fallback when no case matches.
                    CaseEntity caseEntity = caseList.get(caseList.size() - 1);
                    for (CaseEntity entity : caseList) {
                        // An empty operator means exact string equality with jcase. GREATER
                        // compares both as hex numbers. Any other operator never matches.
                        String operator = entity.getOperator();
                        if (TextUtils.isEmpty(operator)) {
                            if (result.equals(entity.getJcase())) {
                                caseEntity = entity;
                                break;
                            }
                        } else if ("GREATER".equals(operator)
                                && Integer.parseInt(result, 16) > Integer.parseInt(entity.getJcase(), 16)) {
                            caseEntity = entity;
                            break;
                        }
                    }

                    // A continue case with retryCount ≤ 0 retries without limit. With retryCount >
                    // 0 it retries while readCompareCount ≤ retryCount. Example: retryCount 3
                    // retries at counts 0, 1, 2 and 3, so up to 5 reads. A fifth read that still
                    // picks a continue case falls through to that case's return flag. Each retry
                    // sleeps the case's interval and recurses, adding one stack frame.
                    if (caseEntity.isJcontinue() && caseEntity.retryCount <= 0
                            || caseEntity.isJcontinue() && caseEntity.retryCount > 0
                            && readCompareCount <= caseEntity.retryCount) {
                        try {
                            Thread.sleep(caseEntity.getInterval());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        readCompareCount++;
                        readCompareResultAngle(procedure, step);
                        return;
                    }

                    // A non-return case shows both angles as hex value × 0.1 (float), e.g. high
                    // "1E" gives 30 × 0.1. Confirm succeeds and cancel fails.
                    if (!caseEntity.isJreturn()) {
                        String angle1 = String.valueOf(Integer.parseInt(highAngle, 16) * Float.parseFloat("0.1"));
                        String angle2 = String.valueOf(Integer.parseInt(lowAngle, 16) * Float.parseFloat("0.1"));
                        String message = StringResource.get().getString(R.string.brs_show_angle, angle1, angle2);
                        routineFlowAnalyzerListener.showDialog(DialogType.ALERT_TEXT_SHOW, procedure.getVehicleName(), procedure.getEcuName(), message, new OnDialogClickListener() {
                            @Override
                            public void confirm(String text) {
                                StepExecResult stepExecResult = new StepExecResult();
                                stepExecResult.setSuccess(true);
                                execStepFinish(stepExecResult, step);
                            }

                            @Override
                            public void cancel() {
                                StepExecResult stepExecResult = new StepExecResult();
                                stepExecResult.setSuccess(false);
                                stepExecResult.setMessage(StringResource.get().getString(R.string.cancel_routine));
                                execStepFinish(stepExecResult, step);
                            }
                        });
                        return;
                    }
                    // Only reached when isJreturn is true, so here the step always succeeds with
                    // the case's text.
                    stepExecResult.setSuccess(caseEntity.isJreturn());
                    stepExecResult.setMessage(caseEntity.getText());
                    execStepFinish(stepExecResult, step);
                } else {
                    // With no case list, codedValue is compared with the whole reply, prefix
                    // included.
                    if (!TextUtils.isEmpty(step.getCodedValue())) {
                        if (step.getCodedValue().equals(hexResponse)) {
                            stepExecResult.setSuccess(true);
                            execStepFinish(stepExecResult, step);
                        } else {
                            stepExecResult.setSuccess(false);
                            stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_resp_no_match_coded_value, requestCMD));
                            execStepFinish(stepExecResult, step);
                        }
                    } else {
                        stepExecResult.setSuccess(true);
                        execStepFinish(stepExecResult, step);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(negResponse)) {
            stepExecResult.setSuccess(false);
            String negMessage = step.getNegMessage();
            if (!TextUtils.isEmpty(step.getNegMessage())) {
                stepExecResult.setMessage(negMessage);
            } else {
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_neg_response, requestCMD));
            }
            execStepFinish(stepExecResult, step);
        } else {
            stepExecResult.setSuccess(false);
            String negMessage = step.getNegMessage();
            if (!TextUtils.isEmpty(step.getNegMessage())) {
                stepExecResult.setMessage(negMessage);
            } else {
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_not_response, requestCMD));
            }
            execStepFinish(stepExecResult, step);

        }
    }

    /**
     * Reads a value, first appending a map value to the request when one is set. A case list then
     * maps the value to success or failure, retrying while the matched case says continue; the
     * retry rules and case matching are the same as in readCompareResultAngle. Without cases, the
     * whole reply can be checked against codedValue.
     */
    private void readCompareResult(final Procedure procedure, final Step step) throws DiagException {
        StepExecResult stepExecResult = new StepExecResult();
        if (isCancelled()) {
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.routine_is_canceled));
            execStepFinish(stepExecResult, step);
            return;
        }

        String requestCMD = step.getRequestCMD();

        String ecuOverride = procedure.getEcuName();
        if (!TextUtils.isEmpty(step.getEcuOverride())) {
            ecuOverride = step.getEcuOverride();
        }

        String getValue = step.getGetValue();
        // A null getValue looks up the key "".
        String currentCount = (String) setGetMap.get(getValue == null ? "" : getValue);

        if (!TextUtils.isEmpty(currentCount)) {
            currentCount = currentCount.trim();
            if (!TextUtils.isEmpty(currentCount)) {
                if (!TextUtils.isEmpty(step.getParaType())) {
                    String paraType = step.getParaType();
                    // Example: "255" with DEC2HEX becomes "ff"; other types leave the value as is.
                    switch (paraType) {
                        case "DEC2HEX":
                            currentCount = Integer.toHexString((Integer.parseInt(currentCount)));
                            break;
                        case "ASCII2HEX":
                            currentCount = HexString.asciiToHex(currentCount);
                            break;
                    }
                }
                // The value is appended after conversion, so the default positive prefix below is
                // derived from the extended request.
                requestCMD = requestCMD + currentCount;
            }
        }

        String hexResponse;
        if (ecuOverride.startsWith("KBOX")) {
            hexResponse = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD, 30000).getMessage();
        } else {
            hexResponse = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, requestCMD).getMessage();
        }

        String posResponse = TextUtils.isEmpty(step.getPosResponse()) ? StringUtils.getUdsPosResponse(requestCMD) : step.getPosResponse();
        String negResponse = TextUtils.isEmpty(step.getNegResponse()) ? "7F" : step.getNegResponse();
        if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(posResponse)) {
            if (hexResponse.length() < step.getPosition() + (step.getSize())) {
                stepExecResult.setSuccess(false);
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_value_size_not_match, requestCMD));
                execStepFinish(stepExecResult, step);
            } else {
                // The slice is counted from the start of the reply; a reply shorter than position
                // + size fails the step.
                String result = hexResponse.substring(step.getPosition(), step.getPosition() + (step.getSize()));

                String mask = step.getMask();
                if (!TextUtils.isEmpty(mask) && !TextUtils.isEmpty(result)) {
                    result = HexString.formatHex(Integer.toHexString(Integer.parseInt(result, 16) & Integer.parseInt(mask, 16)));
                }

                String offset = step.getOffset();
                if (!TextUtils.isEmpty(offset) && !TextUtils.isEmpty(result)) {
                    result = HexString.formatHex(Integer.toHexString(Integer.parseInt(result, 16) >> Integer.parseInt(offset)));
                }
                if (step.getCaseListBean() != null && step.getCaseListBean().getCaseList() != null && step.getCaseListBean().getCaseList().size() > 0) {
                    List<CaseEntity> caseList = step.getCaseListBean().getCaseList();
                    CaseEntity caseEntity = caseList.get(caseList.size() - 1);
                    for (CaseEntity entity : caseList) {
                        String operator = entity.getOperator();
                        if (TextUtils.isEmpty(operator)) {
                            if (result.equals(entity.getJcase())) {
                                caseEntity = entity;
                                break;
                            }
                        } else if ("GREATER".equals(operator)
                                && Integer.parseInt(result, 16) > Integer.parseInt(entity.getJcase(), 16)) {
                            caseEntity = entity;
                            break;
                        }
                    }

                    if (caseEntity.isJcontinue() && caseEntity.retryCount <= 0
                            || caseEntity.isJcontinue() && caseEntity.retryCount > 0
                            && readCompareCount <= caseEntity.retryCount) {
                        try {
                            Thread.sleep(caseEntity.getInterval());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        readCompareCount++;
                        readCompareResult(procedure, step);
                        return;
                    }

                    // The matched case's return flag decides success, and its text becomes the
                    // message either way.
                    stepExecResult.setSuccess(caseEntity.isJreturn());
                    stepExecResult.setMessage(caseEntity.getText());
                    execStepFinish(stepExecResult, step);
                } else {
                    if (!TextUtils.isEmpty(step.getCodedValue())) {
                        if (step.getCodedValue().equals(hexResponse)) {
                            stepExecResult.setSuccess(true);
                            execStepFinish(stepExecResult, step);
                        } else {
                            stepExecResult.setSuccess(false);
                            stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_resp_no_match_coded_value, requestCMD));
                            execStepFinish(stepExecResult, step);
                        }
                    } else {
                        stepExecResult.setSuccess(true);
                        execStepFinish(stepExecResult, step);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(negResponse)) {
            stepExecResult.setSuccess(false);
            String negMessage = step.getNegMessage();
            if (!TextUtils.isEmpty(step.getNegMessage())) {
                stepExecResult.setMessage(negMessage);
            } else {
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_neg_response, requestCMD));
            }
            execStepFinish(stepExecResult, step);
        } else {
            stepExecResult.setSuccess(false);
            String negMessage = step.getNegMessage();
            if (!TextUtils.isEmpty(step.getNegMessage())) {
                stepExecResult.setMessage(negMessage);
            } else {
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_not_response, requestCMD));
            }
            execStepFinish(stepExecResult, step);

        }
    }

    /**
     * Sends "3E00" to the procedure's own ECU, ignoring ecuOverride and the reply, and always
     * succeeds.
     */
    private void sendTP(Procedure procedure, Step step) {
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(true);
        communication2Ecu(step, procedure.getVehicleName(), procedure.getEcuName(), procedure.getEcuName(), "3E00"); //Keep connection for ECU
        execStepFinish(stepExecResult, step);
    }

    /**
     * Builds a write from requestCMD plus a non-empty map value, converts and fits that value,
     * sends it upper-cased and checks the reply. On a positive reply with size > 0, a slice after
     * the prefix is saved under setValue. A reply contained in ignoreList also counts as success.
     */
    private void writeToEcu(Procedure procedure, Step step) throws DiagException {
        StepExecResult stepExecResult = new StepExecResult();
        String requestCMD = step.getRequestCMD();

        String ecuOverride = procedure.getEcuName();
        if (!TextUtils.isEmpty(step.getEcuOverride())) {
            ecuOverride = step.getEcuOverride();
        }

        String getValue = step.getGetValue();
        String currentCount = (String) setGetMap.get(getValue == null ? "" : getValue);
        if (!TextUtils.isEmpty(currentCount)) {
            currentCount = currentCount.trim();
        }

        // Without a value to write, the step fails before anything is sent.
        if (TextUtils.isEmpty(currentCount)) {
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_write_data_empty, requestCMD));
            execStepFinish(stepExecResult, step);
            return;
        }

        if (!TextUtils.isEmpty(step.getParaType())) {
            String paraType = step.getParaType();
            switch (paraType) {
                case "DEC2HEX":
                    currentCount = Integer.toHexString((Integer.parseInt(currentCount)));
                    break;
                case "ASCII2HEX":
                    currentCount = HexString.asciiToHex(currentCount);
                    break;
            }
        }

        // appendValue is added before the length step here, so it counts toward length, unlike in
        // the INPUT handler.
        String appendValue = step.getAppendValue();
        if (!TextUtils.isEmpty(appendValue)) {
            currentCount = currentCount + appendValue.trim();
        }

        if (step.getLength() > 0) {
            if (currentCount.length() > step.getLength()) {
                currentCount = currentCount.substring(0, step.getLength());
            } else if (currentCount.length() < step.getLength()) {
                currentCount = HexString.fixWithZeroInHigh(step.getLength(), currentCount);
            }
        }

        // Example: a 17-character VIN through ASCII2HEX gives 34 hex characters after "2EF191";
        // (56 − 34) / 2 = 11 "20" pairs are appended, reaching 56. The startsWith test runs before
        // upper-casing, so a lower-case prefix skips the padding.
        String oriRequestCMD = requestCMD + currentCount;
        // Pad the written VIN data with spaces (0x20) up to 28 bytes
        if ("VCU_EAE0_CAN".equals(ecuOverride) || "VCU_CAN".equals(ecuOverride)) {
            if (oriRequestCMD.startsWith("2EF191")) {
                if (oriRequestCMD.length() - 6 < 56) {
                    int diffLength = (56 - (oriRequestCMD.length() - 6)) / 2;
                    for (int i = 0; i < diffLength; i++) {
                        oriRequestCMD += "20";
                    }
                }
            }
        }

        // Upper-casing matters because Integer.toHexString produces lower-case digits.
        String hexResponse = communication2Ecu(step, procedure.getVehicleName(), ecuOverride, ecuOverride, oriRequestCMD.toUpperCase()).getMessage();

        String posResponse = TextUtils.isEmpty(step.getPosResponse()) ? StringUtils.getUdsPosResponse(oriRequestCMD.toUpperCase()) : step.getPosResponse();
        String negResponse = TextUtils.isEmpty(step.getNegResponse()) ? "7F" : step.getNegResponse();
        if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(posResponse)) {
            stepExecResult.setSuccess(true);
            if (step.getSize() > 0) {
                // The slice starts after the positive prefix plus position; a reply too short for
                // it turns the success into a failure.
                if (hexResponse.length() >= posResponse.length() + step.getPosition() + (step.getSize())) {
                    int startIndex = posResponse.length() + step.getPosition();
                    String result = hexResponse.substring(startIndex, startIndex + step.getSize());
                    if (!TextUtils.isEmpty(step.getSetValue())) {
                        setGetMap.put(step.getSetValue(), result);
                    }
                } else {
                    stepExecResult.setSuccess(false);
                    stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_response_cut_fail, oriRequestCMD.toUpperCase(), hexResponse, step.getSize()));
                }
            }
        } else if (!TextUtils.isEmpty(hexResponse) && hexResponse.startsWith(negResponse)) {
            // Success when the whole negative reply appears anywhere inside the ignoreList string.
            if (!TextUtils.isEmpty(step.getIgnoreList()) && step.getIgnoreList().contains(hexResponse)) {
                stepExecResult.setSuccess(true);
            } else {
                stepExecResult.setSuccess(false);
                stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_neg_response, oriRequestCMD.toUpperCase(), hexResponse));
            }
        } else if (!TextUtils.isEmpty(hexResponse)) {
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.ecu_read_neg_response, oriRequestCMD.toUpperCase(), hexResponse));
        } else {
            stepExecResult.setSuccess(false);
            stepExecResult.setMessage(StringResource.get().getString(R.string.invalid_response, oriRequestCMD.toUpperCase(), hexResponse));
        }

        execStepFinish(stepExecResult, step);
    }


    /**
     * Succeeds at once without any ECU traffic.
     */
    private void circleReadFromECU(Procedure procedure, Step step) {
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(true);
        execStepFinish(stepExecResult, step);
    }

    /**
     * Succeeds at once without any ECU traffic.
     */
    private void auth(Procedure procedure, Step step) {
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(true);
        execStepFinish(stepExecResult, step);
    }

    /**
     * Joins the map values for each case's key, in list order, and stores the result under
     * setValue. A key missing from the map adds the text "null" through Java string concatenation.
     */
    private void splice(Procedure procedure, Step step) {
        String setValue = step.getSetValue();
        String valueStr = "";
        for (CaseEntity caseEntity : step.getCaseListBean().getCaseList()) {
            String key = caseEntity.getKey();
            String value = (String) setGetMap.get(key);

            valueStr = valueStr + value;
        }
        setGetMap.put(setValue, valueStr);

        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(true);
        execStepFinish(stepExecResult, step);
    }

    /**
     * Sends one request through DiagFactory with an explicit timeout. Functional addressing is
     * used only when the step's flag reads "true" in any letter case. The result is returned as
     * DiagFactory gives it.
     */
    public DiagHexaResult communication2Ecu(Step step, String model, String ecuName, String realEcuName, String request, int timeout) {
        boolean isFunctionalAddressEnable = false;
        if (!TextUtils.isEmpty(step.getFunctionalAddressEnable()) && Boolean.valueOf(step.getFunctionalAddressEnable())) {
            isFunctionalAddressEnable = true;
        }
        return DiagFactory.get().diagHexa(model, ecuName, realEcuName, request, isFunctionalAddressEnable, timeout);
    }

    /**
     * Same as above, but with DiagFactory's default timeout.
     */
    public DiagHexaResult communication2Ecu(Step step, String model, String ecuName, String realEcuName, String request) {
        boolean isFunctionalAddressEnable = false;
        if (!TextUtils.isEmpty(step.getFunctionalAddressEnable()) && Boolean.valueOf(step.getFunctionalAddressEnable())) {
            isFunctionalAddressEnable = true;
        }
        return DiagFactory.get().diagHexa(model, ecuName, realEcuName, request, isFunctionalAddressEnable);
    }


    /**
     * Sends the request and discards the result.
     */
    public void communication2EcuNoResp(Step step, String model, String ecuName, String realEcuName, String request) {
        boolean isFunctionalAddressEnable = false;
        if (!TextUtils.isEmpty(step.getFunctionalAddressEnable()) && Boolean.valueOf(step.getFunctionalAddressEnable())) {
            isFunctionalAddressEnable = true;
        }
        DiagFactory.get().diagHexa(model, ecuName, realEcuName, request, isFunctionalAddressEnable);
    }

    /**
     * Every handler's single exit. Success with tGoto > 0 jumps to tGoto, failure with fGoto > 0
     * jumps to fGoto, failure with fGoto 0 stops the run, and anything else moves to the next
     * step; the result is then capped at maxStep. Gotos are absolute list indices. Example: at
     * index 3, success with tGoto 0 gives 4; failure with fGoto 7 gives 7; failure with fGoto 0
     * gives maxStep; failure with a negative fGoto gives 4.
     */
    public void execStepFinish(StepExecResult stepExecResult, Step step) {
        stepIndex++;

        stepIndex = stepExecResult.isSuccess() && step.gettGoto() > 0 ?
                step.gettGoto() :
                !stepExecResult.isSuccess() && step.getfGoto() > 0 ? step.getfGoto() : stepIndex;
        stepIndex = (!stepExecResult.isSuccess() && step.getfGoto() == 0) ? maxStep : stepIndex;

        stepIndex = Math.min(maxStep, stepIndex);
        stepExecResult.setNextIndex(stepIndex);
        this.stepExecResult = stepExecResult;
        // Released last, after stepIndex and the result field are set; a semaphore release
        // happens-before the matching acquire, so the loop thread sees both values.
        stepSemaphore.release();
    }

    /**
     * Only raises the flag; a step waiting on the ECU or a dialog is not interrupted.
     */
    @Override
    public void cancel() {
        isCancelled = true;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * Lets custom step handlers share values with the built-in steps during a run; executeFlow
     * empties the map when it starts.
     */
    public void setKeyValueInMap(String key, String value) {
        setGetMap.put(key, value);
    }

    /**
     * Returns null for keys never set in this run.
     */
    public Object getValueInMap(String key) {
        return setGetMap.get(key);
    }

    /**
     * Must be set before executeFlow, which throws otherwise.
     */
    @Override
    public void setRoutineFlowAnalyzerListener(RoutineFlowAnalyzerListener routineFlowAnalyzerListener) {
        this.routineFlowAnalyzerListener = routineFlowAnalyzerListener;
    }

    public int getReadCompareCount() {
        return readCompareCount;
    }

    /**
     * Lets a custom step adjust the retry counter; step() resets it to 0 before every step anyway.
     */
    public void setReadCompareCount(int readCompareCount) {
        this.readCompareCount = readCompareCount;
    }
}
