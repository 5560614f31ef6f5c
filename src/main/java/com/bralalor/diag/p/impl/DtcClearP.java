/*
 * Clears DTCs on the current ECU and also serves as a local BroadcastReceiver, so an
 * "action.dtc.clear" broadcast can start the clear. startClearDtc puts the current ECU in a
 * one-item list and runs a DtcClearTask for the vehicle's internal model. Its listener turns the
 * per-ECU results into a success or failure message, plus an alert when a failed ECU returned one
 * particular response. setContext must come before registerReceiver and unregisterReceiver. setV
 * must come before any clear, because the listener calls the view without a null check. The
 * vehicle is fetched from the DiagTesterAppP presenter on every call.
 */
package com.bralalor.diag.p.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IDtcClearP;
import com.bralalor.diag.task.DtcClearTask;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IDtcClearV;
import com.bralalor.diag.v.IV;

import java.util.ArrayList;
import java.util.List;

public class DtcClearP extends BroadcastReceiver implements IDtcClearP {


    //log
    private static Logger logger = LogManager.getLogger(DtcClearP.class);

    //指向IDtcClearV
    private IDtcClearV iDtcClearV;

    /**
     * Stored and returned for callers; nothing else here reads it.
     */
    private int comeFromPageNo;

    //上下文
    private Context mContext;

    //清除任务
    private DtcClearTask dtcClearTask;

    /**
     * 注册广播
     */
    @Override
    public void registerReceiver() {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("action.dtc.clear");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
        // onReceive.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this, actionFilter);
    }

    /**
     * 注销广播
     */
    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
    }

    /**
     * 开始清除DTC
     */
    @Override
    public void startClearDtc() {
        // With no vehicle or no ECU it returns quietly and the view gets no result.
        Vehicle currentVehicle = getVehicle();
        if (currentVehicle == null) {
            return;
        }
        Ecu ecu = currentVehicle.getCurrentEcu();
        if (ecu == null) {
            return;
        }

        List<Ecu> ecuTableNameList = new ArrayList<>();
        ecuTableNameList.add(ecu);

        dtcClearTask = new DtcClearTask(currentVehicle.getInternalModel(), ecuTableNameList);
        dtcClearTask.setDtcClearListener(new DtcClearTask.DtcClearListener() {
            @Override
            public void dtcClearComplete(List<Ecu> ecuList) {
                //执行DTC清除操作后，返回结果

                //DTC清除失败
                boolean isError = false;
                //需要进行ACC ON/OFF
                boolean isNeedAccOnOff = false;

                // A null result list is shown as a failed clear.
                if (ecuList == null) {
                    //清除失败
                    iDtcClearV.showDtcClearRet(StringResource.get().getString(R.string.dtc_clear_fail));
                } else {
                    // Any ECU that was not cleared marks the whole clear as failed, and one whose
                    // response is "7F1422" also asks for the prerequisite alert.
                    for (Ecu ecu : ecuList) {
                        if (!ecu.isDtcCleared()) {
                            isError = true;
                            if ("7F1422".equals(ecu.getRespMsg())) {
                                isNeedAccOnOff = true;
                            }
                        }
                    }
                    // For example, an uncleared ECU with response "7F1422" shows the failure
                    // message and then the alert, while an uncleared ECU with any other response
                    // shows only the failure message.
                    if (isError) {
                        iDtcClearV.showDtcClearRet(StringResource.get().getString(R.string.dtc_clear_fail));
                        if (isNeedAccOnOff) {
                            iDtcClearV.showAlertDialog(StringResource.get().getString(R.string.dtc_clear_prerequisite));
                        }
                    } else {
                        iDtcClearV.showDtcClearRet(StringResource.get().getString(R.string.dtc_clear_success));
                    }
                }
            }

            @Override
            public void dtcClearError(String msg) {
                //清除失败
                iDtcClearV.showDtcClearRet(StringResource.get().getString(R.string.dtc_clear_fail));
            }
        });
        dtcClearTask.start();
    }

    @Override
    public void stopClearDtc() {
        // Cancels the task and nulls it, so calling this again does nothing.
        if (dtcClearTask != null) {
            dtcClearTask.cancel();
            dtcClearTask = null;
        }
    }

    /**
     * 判读清除DTC功能是能够执行
     *
     * @return
     */
    @Override
    public boolean isSupportDtcClear() {
        // No vehicle or ECU still counts as supported, though startClearDtc would then do nothing.
        Vehicle currentVehicle = getVehicle();
        if (currentVehicle == null) {
            return true;
        }
        Ecu ecu = currentVehicle.getCurrentEcu();
        if (ecu == null) {
            return true;
        }

        // Only the table name "NFC_CAN" turns the clear off.
        if (!TextUtils.isEmpty(ecu.getEcuTableName()) && ecu.getEcuTableName().equals("NFC_CAN")) {
            //不支持DTC CLEAR
            return false;
        }
        return true;
    }

    protected Vehicle getVehicle() {
        return getIDiagTesterAppP().getCurrentVehicle();
    }

    /**
     * Looked up from PFactory on each call rather than kept in a field.
     */
    protected IDiagTesterAppP getIDiagTesterAppP() {
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    public void setComeFromPageNo(int comeFromPageNo) {
        this.comeFromPageNo = comeFromPageNo;
    }

    @Override
    public int getComeFromPageNo() {
        return this.comeFromPageNo;
    }

    /**
     * 关联的View层对象
     *
     * @param iv
     */
    @Override
    public void setV(IV iv) {
        this.iDtcClearV = (IDtcClearV) iv;
    }

    /**
     * 设置Context
     *
     * @param mContext
     */
    @Override
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 广播接收方法
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // A null or empty action is ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // The support check runs first, so a broadcast for an "NFC_CAN" ECU starts no clear.
        if (action.equals("action.dtc.clear") && isSupportDtcClear()) {
            //开始DTC CLEAR
            startClearDtc();
        }
    }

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
     * 数据模型Model初始化
     */
    @Override
    public void init() {

    }

    /**
     * 加载数据(NA)
     */
    @Override
    public void loadData() {

    }
}
