/*
 * Shows live values for the parameters picked in DsParamsPickSubP and runs a DataStreamTask that
 * reads them from the current ECU. startDataStream needs a vehicle and an ECU, and for four ECU
 * table names it runs a SecurityAccessTask first. It then starts the data-stream task on the
 * picked list, and each read completion refreshes the view. finishDataStream cancels the running
 * task and drops it. init must run first because it looks up both presenters from PFactory.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuDsParameter;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IDsParamsPickSubP;
import com.bralalor.diag.p.IDsValShowSubP;
import com.bralalor.diag.task.DataStreamTask;
import com.bralalor.diag.task.SecurityAccessTask;
import com.bralalor.diag.v.IDsValShowSubV;
import com.bralalor.diag.v.IV;

import java.util.List;

public class DsValShowSubP implements IDsValShowSubP {
    //log
    private static Logger logger = LogManager.getLogger(DsValShowSubP.class);

    //指向IDiagTesterAppP
    private IDiagTesterAppP iDiagTesterAppP;

    //指向 IDsParamsPickSubP
    private IDsParamsPickSubP iDsParamsPickSubP;

    //指向 IDsValShowSubV
    private IDsValShowSubV iDsValShowSubV;

    /**
     * 数据流任务
     */
    private DataStreamTask dataStreamTask;

    //数据流标识符默认为 false
    private boolean isLoop = false;

    /**
     * 获取当前Context对象
     *
     * @return
     */
    @Override
    public Context getContext() {
        return null;
    }

    /**
     * 设置Context
     *
     * @param mContext
     */
    @Override
    public void setContext(Context mContext) {

    }

    @Override
    public void loadData() {
        if (iDsValShowSubV != null) {
            // Shows the picked parameters before any values are read; needs init for the pick
            // presenter.
            iDsValShowSubV.refreshData(iDsParamsPickSubP.getSelectedEcuDsParameters());
        }
    }

    /**
     * 设置已关联的View模型
     *
     * @param iv
     */
    @Override
    public void setV(IV iv) {
        iDsValShowSubV = (IDsValShowSubV) iv;
    }

    /**
     * 数据模型Model初始化
     */
    @Override
    public void init() {
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);

        iDsParamsPickSubP = (IDsParamsPickSubP) PFactory.getInstance().getPresenter(DsParamsPickSubP.class.getName(), true);
    }

    /**
     * 开始数据流
     */
    @Override
    public void startDataStream() {

        Vehicle currentVehicle = iDiagTesterAppP.getCurrentVehicle();
        if (currentVehicle == null) {
            //未选择车辆,不能开启读安全访问
            logger.error("can't start data stream, because the vehicle is null.");
            return;
        }

        Ecu currentEcu = currentVehicle.getCurrentEcu();
        if (currentEcu == null) {
            //未选择ECU,不能开启读安全访问
            logger.error("can't start data stream, because the ecu is null.");
            return;
        }

        //判读是否需要进行安全访问
        if ("KBOX_EAE0_CAN".equals(currentEcu.getEcuTableName())
                || "BCM_6WW9_CAN".equals(currentEcu.getEcuTableName())
                || "TBOX_6WW9_CAN".equals(currentEcu.getEcuTableName())
                || "PEPS_8AJ0_CAN".equals(currentEcu.getEcuTableName())) {
            // For these four table names, reading starts from the completion callback whatever its
            // boolean result, and nothing starts when securityAccessError is reported.
            SecurityAccessTask securityAccessTask = new SecurityAccessTask();
            securityAccessTask.setSecurityAccessListener(new SecurityAccessTask.SecurityAccessListener() {
                @Override
                public void securityAccessComplete(boolean ret) {
                    //安全访问结束，开始读DS
                    startDataStreamTask();
                }

                @Override
                public void securityAccessError(String msg) {

                }
            });
            // The task runs on its own, so startDataStream returns before reading begins.
            securityAccessTask.start();
        } else {
            //直接开始读DS
            startDataStreamTask();
        }
    }

    /**
     * Returns without starting anything when no parameters are picked.
     */
    private void startDataStreamTask() {
        //判断是否有已选参数
        if (iDsParamsPickSubP.getSelectedEcuDsParameters() == null
                || iDsParamsPickSubP.getSelectedEcuDsParameters().size() == 0) {
            return;
        }

        dataStreamTask = new DataStreamTask(iDsParamsPickSubP.getSelectedEcuDsParameters());

        dataStreamTask.setRealTimeDisplayListener(new DataStreamTask.RealTimeDisplayListener() {
            @Override
            public void ecuParasReadComplete(List<EcuDsParameter> ecuDsParameterList) {
                //刷新UI
                if (iDsValShowSubV != null) {
                    // The view is refreshed with the list the task reports after each read.
                    iDsValShowSubV.refreshData(ecuDsParameterList);
                }
            }

            @Override
            public void ecuParasReadError(String msg) {

            }
        });
        dataStreamTask.start();
    }

    @Override
    public void finishDataStream() {
        // Nulling the reference after cancel makes a second call do nothing.
        if (dataStreamTask != null) {
            dataStreamTask.cancel();
            dataStreamTask = null;
        }
    }

    /**
     * 设置数据流读取模式
     *
     * @param isLoop
     */
    @Override
    public void setLoopStatus(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * 返回当前数据流读取模式
     *
     * @return
     */
    @Override
    public boolean isLoop() {
        return this.isLoop;
    }


}
