/*
 * Drives the ECU programming (flashing) screen. loadProgramStepTask parses a routine XML chosen by
 * vehicle model and ECU name off the main thread, converts it to a Procedure, and publishes its
 * SET steps to the view as a list of rows with a state. startEcuBrush runs that Procedure through
 * the RoutineFlowAnalyzer on a background task, answering each step in executeStep by fetching and
 * downloading a program file or by running the flashing task. Row states move from 0 (after load
 * or reset) to 1 (step reached), then 2 (success) or 3 (failure). init must run before either
 * task, and the load must have finished before brushing, or no procedure is available.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.baselib.utils.GsonTools;
import com.velrezo.baselib.utils.XmlUtils;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.exception.DiagException;
import com.bralalor.diag.factory.EcuProgramUnitFactory;
import com.bralalor.diag.func.BeanConvert;
import com.bralalor.diag.func.ICustAnalyzerFunc;
import com.bralalor.diag.func.IRoutineFlowAnalyzer;
import com.bralalor.diag.func.RoutineFlowAnalyzer;
import com.bralalor.diag.func.RoutineFlowAnalyzerListener;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IEcuProgramP;
import com.bralalor.diag.task.BasicEcuProgramTask;
import com.bralalor.diag.utils.FileUtils;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IEcuProgramV;
import com.bralalor.diag.v.IV;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.OnDownloadDialogListener;
import com.bralalor.diag.v.dialog.OnProgramDialogListener;
import com.bralalor.diag.vo.EcuDownloadBean;
import com.bralalor.diag.vo.RoutineExecResult;
import com.bralalor.diag.vo.RoutineStep;
import com.bralalor.diag.vo.StepExecResult;
import com.bralalor.diag.xmlbean.RoutineXmlBean;
import com.bralalor.diag.xmlbean.Step;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.ProgramEcuBean;
import com.hh.diagapi.bean.ProgramFileUrlBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ECU编程(刷写)显示框presenter实现
 */
public class EcuProgramP implements IEcuProgramP, RoutineFlowAnalyzerListener {
    private static Logger logger = LogManager.getLogger(EcuProgramP.class);
    private IDiagTesterAppP iDiagTesterAppP;
    private IEcuProgramV iEcuProgramV;
    private Context mContext;
    private AsyncTask<Void, Void, Procedure> loadProgramStepTask;    //读取程序步骤任务
    private AsyncTask<Void, Void, RoutineExecResult> brushProceduresTask;    //刷写任务
    /**
     * Written only in the load task's onPostExecute; stays null until then, or when the XML is
     * missing or lacks its vehicle or ECU element, and startEcuBrush then reports that no flow
     * file exists.
     */
    private Procedure procedure;
    private List<RoutineStep> routineSteps;    //显示的例程步骤
    /**
     * Reset to 0 by startBrushTimer and incremented once per tick on the Timer's own thread.
     */
    private int brushSecond;    //刷写秒数
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Ecu ecu;    //当前也选的ECU
    /**
     * Created in init with this presenter as its listener; it walks the Procedure and hands each
     * step back through the ICustAnalyzerFunc passed to executeFlow.
     */
    private IRoutineFlowAnalyzer iRoutineFlowAnalyzer;

    /**
     * The XML path is the path_ecu_brush string filled with the internal model and the ECU name
     * plus ".xml"; for example, model M and ECU E give the format applied to M and "E.xml".
     */
    @Override
    public void loadProgramStepTask() {
        //获取当前车辆model
        Vehicle currentVehicle = iDiagTesterAppP.getCurrentVehicle();
        String model = "";
        if (currentVehicle != null) {
            model = currentVehicle.getInternalModel();
            // The ecu field is overwritten only when a vehicle exists; otherwise it keeps the
            // value from an earlier call.
            ecu = currentVehicle.getCurrentEcu();
        }
        //获取EcuSeries
        String ecuSeries =	ecu != null ? ecu.getName() : "";
        //根据model获取对应的刷写xml文件
        String ecuProgramProcPath = mContext.getString(R.string.path_ecu_brush, model, ecuSeries + ".xml");
        // Parsing runs in doInBackground, and the presenter fields are assigned only in
        // onPostExecute on the main thread, so the view refresh sees a finished list.
        loadProgramStepTask = new AsyncTask<Void, Void, Procedure>() {
            @Override
            protected Procedure doInBackground(Void... params) {
                Procedure procedure = null;
                try {
                    //读取刷写xml文档
                    RoutineXmlBean routineXmlBean = XmlUtils.parseFromXml(mContext, RoutineXmlBean.class, ecuProgramProcPath);
                    if (routineXmlBean != null) {
                        procedure = convert2Procedure(routineXmlBean);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    logger.trace(ExceptionTools.getStackTrace(e));
                }
                return procedure;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(Procedure procedure) {
                super.onPostExecute(procedure);
                // A null result still replaces the previous procedure and rows, so a failed reload
                // clears the steps of an earlier load.
                EcuProgramP.this.procedure = procedure;
                // A fresh list on each load means every row starts again at state 0.
                EcuProgramP.this.routineSteps = new ArrayList<>();

                addSetStep(EcuProgramP.this.routineSteps, procedure);

                if (iEcuProgramV != null) {
                    iEcuProgramV.refreshProgramSteps(EcuProgramP.this.routineSteps);
                }
            }

            /**
             * 添加VIEW显示所需要的SET步骤
             * @param routineSteps
             * @param procedure
             */
            private void addSetStep(List<RoutineStep> routineSteps, Procedure procedure) {
                if (procedure == null) {
                    return;
                }
                List<Step> stepList = procedure.getStepList();
                if (stepList == null) {
                    return;
                }
                // Only steps whose type is exactly "SET" get a row; other types still run in the
                // flow but never appear in the view.
                for (Step step : stepList) {
                    //类型为SET的步骤添加
                    if (step.getStepType().equals("SET")) {
                        RoutineStep routineStep = new RoutineStep();
                        routineStep.setState(0);
                        routineStep.setStep(step);
                        routineSteps.add(routineStep);
                    }
                }
            }

            /**
             * 将解析的刷写XML文件RoutineXmlBean转换成程序步骤执行控制器bean
             * @param routineXmlBean
             * @return
             */
            private Procedure convert2Procedure(RoutineXmlBean routineXmlBean) {
                // Returns null when the vehicle or ECU element is absent; otherwise the vehicle
                // name, ECU name and procedure element go to BeanConvert.
                RoutineXmlBean.Vehicle vehicle = routineXmlBean.getVehicle();
                if (vehicle == null) {
                    return null;
                }
                RoutineXmlBean.Ecu ecu = vehicle.getEcu();
                if (ecu == null) {
                    return null;
                }
                RoutineXmlBean.Procedure procedure = ecu.getProcedure();
                return BeanConvert.convertProcedure(vehicle.getName(), ecu.getEcuName(), procedure);
            }
        };
        loadProgramStepTask.execute();
    }

    /**
     * Any earlier flow task is cancelled first, so only one run drives the analyzer and the view
     * at a time.
     */
    @Override
    public void startEcuBrush() {
        //先停止没执行完的任务
        stopBrushProceduresTask();

        brushProceduresTask = new AsyncTask<Void, Void, RoutineExecResult>() {
            // Set in doInBackground and read in onPostExecute, because a thrown DiagException
            // leaves the result null with no message of its own.
            private DiagException diagException;    //刷写过程中的异常

            @Override
            protected RoutineExecResult doInBackground(Void... params) {
                //先判断步骤文件是否为空
                if (procedure == null) {
                    // Reported here on the worker thread; the null return then also marks any
                    // running rows as failed in onPostExecute.
                    if (iEcuProgramV != null) {
                        iEcuProgramV.updateRoutineExecuteResult(false, StringResource.get().getString(R.string.have_no_brush_flow_file));
                    }
                    return null;
                }
                RoutineExecResult routineExecResult = null;
                try {
                    //执行刷写流程
                    routineExecResult = iRoutineFlowAnalyzer.executeFlow(procedure, new ICustAnalyzerFunc() {
                        @Override
                        public void executeStep(final Procedure procedure, final Step step, final RoutineFlowAnalyzer routineFlowAnalyzer) {
                            //获取步骤类型
                            String stepType = step.getStepType();
                            //根据步骤类型执行
                            switch (stepType) {
                                // Fetches a download URL and, once the file is downloaded, stores
                                // its local path under the step's set-value key.
                                case "GET_PROGRAM_FILE":
                                    getProgramFileUrl(procedure, step, routineFlowAnalyzer);
                                    break;
                                case "REPROGRAMMING":
                                    //获取文件路径
                                    String programPathId = String.valueOf(routineFlowAnalyzer.getValueInMap(step.getGetValue()));
                                    // FileUtils derives both the driver file and the list of
                                    // application files from that single stored value.
                                    String driverFilePath = FileUtils.getDriverFilePath(programPathId);
                                    String[] appFilePath = FileUtils.getAppFilePath(programPathId);
                                    reprogramming(driverFilePath, appFilePath, procedure, step, routineFlowAnalyzer);
                                    break;
                                // An unknown step type fails at once with a message naming the
                                // type.
                                default: {
                                    //其他步骤位置类型
                                    StepExecResult stepExecResult = new StepExecResult();
                                    stepExecResult.setSuccess(false);
                                    stepExecResult.setMessage(StringResource.get().getString(R.string.have_no_match_step_type, step.getStepType()));
                                    routineFlowAnalyzer.execStepFinish(stepExecResult, step);
                                    break;
                                }
                            }
                        }
                    });
                    // Both branches pass the result's own flag and message, so the view hears the
                    // outcome here and again in onPostExecute; a null result is reported only in
                    // onPostExecute.
                    if (routineExecResult != null && routineExecResult.isSuccess() == false) {
                        //刷写失败
                        if (iEcuProgramV != null) {
                            iEcuProgramV.updateRoutineExecuteResult(routineExecResult.isSuccess(), routineExecResult.getMessage());
                        }
                    } else if (routineExecResult != null) {
                        //刷写成功
                        if (iEcuProgramV != null) {
                            iEcuProgramV.updateRoutineExecuteResult(routineExecResult.isSuccess(), routineExecResult.getMessage());
                        }
                    }
                } catch (DiagException e) {
                    e.printStackTrace();
                    logger.trace(ExceptionTools.getStackTrace(e));
                    diagException = e;
                }
                return routineExecResult;
            }

            @Override
            protected void onPostExecute(RoutineExecResult routineExecResult) {
                super.onPostExecute(routineExecResult);
                // Null means no procedure, no result, or a caught DiagException; running rows are
                // marked failed and the exception message, if any, is shown.
                if (routineExecResult == null) {
                    EcuProgramP.this.updateWaitStateByExecRet(false);
                    if (diagException != null && iEcuProgramV != null) {
                        iEcuProgramV.updateRoutineExecuteResult(false, diagException.getMessage());
                    }
                    return;
                }
                // Otherwise the running rows take the flow's overall success flag.
                EcuProgramP.this.updateWaitStateByExecRet(routineExecResult.isSuccess());
                if (iEcuProgramV != null) {
                    iEcuProgramV.updateRoutineExecuteResult(routineExecResult.isSuccess(), routineExecResult.getMessage());
                }
            }
        };
        brushProceduresTask.execute();
    }


    /**
     * 根据执行结果更新已执行的步骤状态
     * @param success
     */
    private void updateWaitStateByExecRet(boolean success) {
        // Only rows at state 1 change; for example, rows at [2, 1, 0] with success false become
        // [2, 3, 0].
        if (routineSteps == null) {
            return;
        }
        for (RoutineStep routineStep : routineSteps) {
            if (routineStep.getState() == 1) {
                if (success) {
                    //刷写结果成功则更新为成功
                    routineStep.setState(2);
                } else {
                    //否则为失败
                    routineStep.setState(3);
                }
            }
        }
        if (iEcuProgramV != null) {
            iEcuProgramV.refreshProgramSteps(EcuProgramP.this.routineSteps);
        }
    }

    /**
     * Shared by the vehicle, ECU and account checks in getProgramFileUrl, all of which report the
     * URL-failure message.
     */
    private void finishStepWithFailure(Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {
        StepExecResult stepExecResult = new StepExecResult();
        stepExecResult.setSuccess(false);
        stepExecResult.setMessage(StringResource.get().getString(R.string.get_program_file_url_fail));
        routineFlowAnalyzer.execStepFinish(stepExecResult, step);
    }

    /**
     * 获取最新的程序文件URL
     * @param procedure
     * @param step
     * @param routineFlowAnalyzer
     */
    private void getProgramFileUrl(final Procedure procedure, final Step step, final RoutineFlowAnalyzer routineFlowAnalyzer) {
        // The request carries the ECU line and real name, a fixed software value, and the
        // signed-in user name; each missing piece fails the step before any network call.
        ProgramEcuBean programEcuBean = new ProgramEcuBean();
        //获取当前车辆
        Vehicle currentVehicle = iDiagTesterAppP.getCurrentVehicle();
        if (currentVehicle == null) {
            logger.trace("current vehicle is null.");
            finishStepWithFailure(step, routineFlowAnalyzer);
            return;
        }
        //获取当前ECU
        final Ecu ecu = currentVehicle.getCurrentEcu();
        if (ecu == null) {
            logger.trace("current ecu is null.");
            finishStepWithFailure(step, routineFlowAnalyzer);
            return;
        }

        // The ECU field joins line and real name with a dash, e.g. line "L1" and real name "R2"
        // give "L1-R2".
        programEcuBean.setECU(ecu.getLine() + "-" + ecu.getRealName());
        programEcuBean.setSoftware("10");
        //获取当前登录的用户名
        Account account = iDiagTesterAppP.getAccount();
        if (account == null) {
            logger.trace("account is null.");
            finishStepWithFailure(step, routineFlowAnalyzer);
            return ;
        }
        programEcuBean.setUsername(account.getUserName());

        logger.trace("programEcuBean: " + GsonTools.beanToJson(programEcuBean));
        final String setValueKey = step.getSetValue();
        // Without this key the downloaded path could not be stored for REPROGRAMMING to find, so
        // the step fails before any request is sent.
        if (TextUtils.isEmpty(setValueKey)) {
            StepExecResult StepExecResult = new StepExecResult();
            StepExecResult.setSuccess(false);
            StepExecResult.setMessage(StringResource.get().getString(R.string.no_config_set_value));
            routineFlowAnalyzer.execStepFinish(StepExecResult, step);
            return;
        }
        // The call is queued asynchronously and this method returns at once; the step is finished
        // later from one of the callbacks.
        ApiService.getSaleDiagApi().getProgramFileUrl(GsonTools.beanToJson(programEcuBean)).enqueue(new Callback<ProgramFileUrlBean>() {
            @Override
            public void onResponse(Call<ProgramFileUrlBean> call, Response<ProgramFileUrlBean> response) {
                // A missing response body counts as a URL failure.
                if (response == null || response.body() == null) {
                    StepExecResult StepExecResult = new StepExecResult();
                    StepExecResult.setSuccess(false);
                    StepExecResult.setMessage(StringResource.get().getString(R.string.get_program_file_url_fail));
                    routineFlowAnalyzer.execStepFinish(StepExecResult, step);
                } else {
                    String path = response.body().getPath();
                    // A body with an empty path gets a separate message saying no program version
                    // was found.
                    if (TextUtils.isEmpty(path)) {
                        StepExecResult StepExecResult = new StepExecResult();
                        StepExecResult.setSuccess(false);
                        StepExecResult.setMessage(StringResource.get().getString(R.string.program_version_info_not_found));
                        routineFlowAnalyzer.execStepFinish(StepExecResult, step);
                        return;
                    }
                    if (iEcuProgramV != null) {
                        // The download is labelled with the ECU name; the timestamp is only the
                        // fallback when no ECU is set.
                        String ecuName = String.valueOf(System.currentTimeMillis());
                        if (ecu != null) {
                            ecuName = ecu.getName();
                        }
                        EcuDownloadBean ecuDownloadBean = new EcuDownloadBean();
                        ecuDownloadBean.setEcuName(ecuName);
                        ecuDownloadBean.setDownloadUrl(path);
                        iEcuProgramV.downloadProgramFile(ecuDownloadBean, new OnDownloadDialogListener() {
                            @Override
                            public void cancel() {
                                StepExecResult StepExecResult = new StepExecResult();
                                StepExecResult.setSuccess(false);
                                StepExecResult.setMessage(StringResource.get().getString(R.string.program_file_download_cancel));
                                routineFlowAnalyzer.execStepFinish(StepExecResult, step);
                            }

                            @Override
                            public void finish(String driverFilePath) {
                                //保持下载到本地的文件
                                routineFlowAnalyzer.setKeyValueInMap(setValueKey, driverFilePath);
                                StepExecResult StepExecResult = new StepExecResult();
                                StepExecResult.setSuccess(true);
                                routineFlowAnalyzer.execStepFinish(StepExecResult, step);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<ProgramFileUrlBean> call, Throwable t) {
                StepExecResult StepExecResult = new StepExecResult();
                StepExecResult.setSuccess(false);
                StepExecResult.setMessage(StringResource.get().getString(R.string.get_program_file_url_fail));
                routineFlowAnalyzer.execStepFinish(StepExecResult, step);
            }
        });
    }

    /**
     * 执行ECU刷写
     * @param driverFilePath
     * @param procedure
     * @param step
     * @param routineFlowAnalyzer
     */
    private void reprogramming(String driverFilePath, String appFilePath[], Procedure procedure,
                               Step step, final RoutineFlowAnalyzer routineFlowAnalyzer) {
        // The factory builds the flashing task from the driver file, application files, procedure
        // and step; the view runs it in a dialog whose cancel or finish completes the step.
        BasicEcuProgramTask basicEcuProgramTask = EcuProgramUnitFactory.createEcuProgramUnit(driverFilePath,
                appFilePath, procedure, step);
        if (iEcuProgramV != null) {
            iEcuProgramV.startProgramFile(basicEcuProgramTask, new OnProgramDialogListener() {
                @Override
                public void cancel() {
                    StepExecResult StepExecResult = new StepExecResult();
                    StepExecResult.setSuccess(false);
                    StepExecResult.setMessage(StringResource.get().getString(R.string.cancel_ecu_program));
                    routineFlowAnalyzer.execStepFinish(StepExecResult, step);
                }

                @Override
                public void finish(StepExecResult brushResult) {
                    // A failed flash is shown on the view right away, and the task's own result is
                    // then passed on to the analyzer unchanged.
                    if (brushResult.isSuccess() == false && brushResult != null) {
                        if (iEcuProgramV != null) {
                            iEcuProgramV.updateRoutineExecuteResult(brushResult.isSuccess(),
                                    brushResult.getMessage());
                        }
                    }
                    routineFlowAnalyzer.execStepFinish(brushResult, step);
                }
            });
        }

    }

    /**
     * 博世刷写uds的例程
     * @param driverFilePath
     * @param appFilePath
     * @param procedure
     * @param step
     * @param routineFlowAnalyzer
     */
    private void reprogrammingWithBosch(String driverFilePath, String[] appFilePath,
                                        Procedure procedure, Step step, RoutineFlowAnalyzer routineFlowAnalyzer) {

    }

    /**
     * Ticks every 1000 ms starting immediately, so the view shows 1 at once; any earlier timer is
     * cancelled first, so only one keeps counting.
     */
    private void startBrushTimer() {
        brushSecond = 0;
        closeBrushTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                brushSecond +=1;
                if (iEcuProgramV != null) {
                    iEcuProgramV.showBrushTime(brushSecond);
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Both fields are cancelled and nulled, so a repeated call does nothing.
     */
    private void closeBrushTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 停止刷写流程执行任务
     */
    private void stopBrushProceduresTask() {
        // cancel(true) may interrupt the worker, and a cancelled AsyncTask skips onPostExecute, so
        // rows are not moved to success or failure.
        if (brushProceduresTask != null) {
            brushProceduresTask.cancel(true);
            brushProceduresTask = null;
        }
    }

    @Override
    public void stopEcuBrush() {
        stopBrushProceduresTask();
    }

    @Override
    public void updateStepState(Step step) {
        // Matches rows by identity, not equality; the matching row becomes 1 and the row before it
        // 2, e.g. [1, 0, 0] with the second step gives [2, 1, 0].
        if (routineSteps == null) {
            return;
        }
        RoutineStep currentRoutineStep = null;
        for (RoutineStep routineStep : routineSteps) {
            if (routineStep.getStep() != null && routineStep.getStep() == step) {
                routineStep.setState(1);
                if (currentRoutineStep != null) {
                    currentRoutineStep.setState(2);
                }
            }
            // Tracks the previous row so the step before the reached one can be marked done.
            currentRoutineStep = routineStep;
        }
        if (iEcuProgramV != null) {
            iEcuProgramV.refreshProgramSteps(EcuProgramP.this.routineSteps);
        }
    }

    @Override
    public void resetRoutineStep() {
        if (routineSteps == null) {
            return;
        }
        // Every row goes back to 0, whatever result it showed.
        for (RoutineStep routineStep : routineSteps) {
            routineStep.setState(0);
        }
        if (iEcuProgramV != null) {
            iEcuProgramV.refreshProgramSteps(EcuProgramP.this.routineSteps);
        }
    }

    @Override
    public void showDialog(int requestCode, String className, String methodName, String paramsInJson, OnDialogClickListener onDialogClickListener) {
        // Only the JSON parameters and listener are forwarded; requestCode, className and
        // methodName are not used here.
        if (iEcuProgramV != null) {
            iEcuProgramV.showDialog(paramsInJson, onDialogClickListener);
        }
    }

    @Override
    public void setV(IV iv) {
        // The cast throws ClassCastException when the view does not implement IEcuProgramV.
        iEcuProgramV = (IEcuProgramV) iv;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void init() {
        // Resolves the shared app presenter for vehicle and account lookups, then creates the
        // analyzer and registers this presenter as its listener.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iRoutineFlowAnalyzer = new RoutineFlowAnalyzer();
        iRoutineFlowAnalyzer.setRoutineFlowAnalyzerListener(this);
    }
}
