/*
 * Drives input/output control for the current vehicle's current ECU and reports each outcome to an
 * attached control view. loadData hands the view the parameters selected in the pick presenter.
 * The view sends them back through outPutParamGroup or outPutParam, which build and start a
 * control task and turn its callbacks into a success toast or an error dialog. init must run
 * before the output methods because it looks up the pick and app presenters, and setContext must
 * run before registerReceiver. While registered, a back-press local broadcast is forwarded to the
 * view.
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
import com.bralalor.diag.bo.EcuIoParam;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IIoParamsControlP;
import com.bralalor.diag.p.IIoParamsPickSubP;
import com.bralalor.diag.task.Ioc30GroupTask;
import com.bralalor.diag.task.Ioc31GroupTask;
import com.bralalor.diag.task.IocExitTask;
import com.bralalor.diag.task.IocGroupTask;
import com.bralalor.diag.task.IocTask;
import com.bralalor.diag.task.SecurityAccessTask;
import com.bralalor.diag.utils.IoParamsCommons;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IIoParamsControlSubV;
import com.bralalor.diag.v.IV;

import java.util.List;

public class IoParamsControlP extends BroadcastReceiver implements IIoParamsControlP {
    private static Logger logger =
            LogManager.getLogger(IoParamsControlP.class);
    private Context context;
    private IIoParamsPickSubP iIoParamsPickSubP;
    private IIoParamsControlSubV iIoParamsControlSubV;
    private IDiagTesterAppP iDiagTesterAppP;

    @Override
    public void loadData() {
        if (iIoParamsControlSubV != null) {
            // Passes the list object the pick presenter returns, which is its own selection field,
            // so selections made there show up here without copying.
            iIoParamsControlSubV.refreshData(iIoParamsPickSubP.getSelectedEcuIoParameters());
        }
    }

    @Override
    public void openSecurityAccess() {
        // The task is started with no listener, so its outcome is not reported through this
        // presenter or the view.
        SecurityAccessTask securityAccessTask = new SecurityAccessTask();
        securityAccessTask.start();
    }

    @Override
    public void outPutParamGroup(final List<EcuIoParam> params) {
        // Without a current vehicle or ECU nothing is sent and the view gets no feedback.
        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        if (vehicle == null) {
            return;
        }
        Ecu ecu = vehicle.getCurrentEcu();
        if (ecu == null) {
            return;
        }
        final String ecuTableName = ecu.getEcuTableName();
        // Same task choice the pick presenter used when it built these params: the 31 check first,
        // then line "K", then the default group task. Because the 31 check comes first, an ECU
        // whose line is "K" still gets Ioc31GroupTask when its table name, alone or with the first
        // param's DID, passes is31Params.
        if (IoParamsCommons.is31Params(ecuTableName) || IoParamsCommons.is31Params(ecuTableName, getIoParamDid(params))) {
            Ioc31GroupTask ioc31GroupTask = new Ioc31GroupTask(vehicle.getInternalModel(), ecu, params);
            // Both callbacks skip the view when none is attached; success shows a toast, an error
            // shows the task's message in a dialog.
            ioc31GroupTask.setIocListener(new Ioc31GroupTask.IocListener() {
                @Override
                public void iocComplete(List<EcuIoParam> ecuIoParams) {
                    if (iIoParamsControlSubV != null) {
                        iIoParamsControlSubV.toastSuccess(StringResource.get().getString(R.string.io_control_success));
                    }
                }

                @Override
                public void iocError(String msg) {
                    if (iIoParamsControlSubV != null) {
                        iIoParamsControlSubV.showDialog(msg);
                    }
                }
            }).start();
            return;
        }
        if ("K".equals(ecu.getLine())) {
            Ioc30GroupTask ioc30GroupTask = new Ioc30GroupTask(vehicle.getInternalModel(), ecu, params);
            ioc30GroupTask.setIocListener(new Ioc30GroupTask.IocListener() {
                @Override
                public void iocComplete(List<EcuIoParam> ecuIoParams) {
                    if (iIoParamsControlSubV != null) {
                        iIoParamsControlSubV.toastSuccess(StringResource.get().getString(R.string.io_control_success));
                    }
                }

                @Override
                public void iocError(String msg) {
                    if (iIoParamsControlSubV != null) {
                        iIoParamsControlSubV.showDialog(msg);
                    }
                }
            }).start();
            return;
        }
        // Used for every ECU that fails both checks above; its callbacks behave the same as in the
        // two branches above.
        IocGroupTask iocGroupTask = new IocGroupTask(vehicle.getInternalModel(), ecu, params);
        iocGroupTask.setIocListener(new IocGroupTask.IocListener() {
            @Override
            public void iocComplete(List<EcuIoParam> ecuIoParams) {
                if (iIoParamsControlSubV != null) {
                    iIoParamsControlSubV.toastSuccess(StringResource.get().getString(R.string.io_control_success));
                }

            }

            @Override
            public void iocError(String msg) {
                if (iIoParamsControlSubV != null) {
                    iIoParamsControlSubV.showDialog(msg);
                }


            }
        }).start();
    }

    @Override
    public void outPutParam(final EcuIoParam param) {
        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        if (vehicle == null) {
            return;
        }
        Ecu ecu = vehicle.getCurrentEcu();
        if (ecu == null) {
            return;
        }
        // A single parameter always goes to IocTask, with no 31 or line check.
        IocTask iocTask = new IocTask(vehicle.getInternalModel(), ecu, param);
        iocTask.setIocListener(new IocTask.IocListener() {
            @Override
            public void iocComplete(EcuIoParam ecuIoParam) {
                if (iIoParamsControlSubV != null) {
                    iIoParamsControlSubV.toastSuccess(StringResource.get().getString(R.string.io_control_success));
                }

            }

            @Override
            public void iocError(String msg) {
                if (iIoParamsControlSubV != null) {
                    iIoParamsControlSubV.showDialog(msg);
                }

            }
        }).start();
    }

    @Override
    public void exitIoControl(List<EcuIoParam> params) {
        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        if (vehicle == null) {
            return;
        }
        Ecu ecu = vehicle.getCurrentEcu();
        if (ecu == null) {
            return;
        }
        // Both listener callbacks are empty, so neither outcome of the exit request reaches the
        // view.
        IocExitTask iocExitTask = new IocExitTask(vehicle.getInternalModel(), ecu, params);
        iocExitTask.setMsgSendListener(new IocExitTask.MsgSendListener() {

            @Override
            public void sendComplete() {

            }

            @Override
            public void sendError(String errMsg) {

            }
        }).start();
    }

    /**
     * Returns the DID of the first param only, or "" when the list is null or empty, the first
     * entry is null, or its DID is empty; that one DID stands for the whole list in the 31 check.
     */
    public String getIoParamDid(List<EcuIoParam> params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        EcuIoParam ecuIoParam = params.get(0);
        if (ecuIoParam == null || TextUtils.isEmpty(ecuIoParam.getDid())) {
            return "";
        }
        return ecuIoParam.getDid();
    }

    @Override
    public void setV(IV iv) {
        this.iIoParamsControlSubV = (IIoParamsControlSubV) iv;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void init() {
        // Both presenters are fetched from PFactory by class name: the pick presenter supplies the
        // selection, the app presenter the current vehicle.
        this.iIoParamsPickSubP = (IIoParamsPickSubP) PFactory.getInstance().getPresenter(IoParamsPickSubP.class.getName(), true);
        this.iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);

    }

    @Override
    public void registerReceiver() {
        // Uses the stored context, so setContext must come first; unregisterReceiver removes this
        // same instance.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.onback.pressed");
        localBroadcastManager.registerReceiver(this, intentFilter);
    }


    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored; only the back-press action reaches the view.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("action.onback.pressed")) {
            if (iIoParamsControlSubV != null) {
                iIoParamsControlSubV.back();
            }
        }
    }
}
