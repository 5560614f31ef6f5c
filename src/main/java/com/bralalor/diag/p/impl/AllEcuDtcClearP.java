/*
 * Clears stored trouble codes on every ECU of the current vehicle by running a DtcClearTask and
 * turning its per-ECU outcome into one text report for the view. The vehicle comes from the shared
 * DiagTesterAppP presenter obtained through PFactory. setV must be called before startClearDtc,
 * because the task callbacks use the view without a null check. stopClearDtc cancels the running
 * task; the context, receiver, init and loadData hooks do nothing here.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;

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

import java.util.List;

public class AllEcuDtcClearP implements IDtcClearP {
    private static Logger logger = LogManager.getLogger(AllEcuDtcClearP.class);

    private IDtcClearV iDtcClearV;
    /**
     * Only the most recently started task is kept, so only that one can be cancelled by
     * stopClearDtc.
     */
    private DtcClearTask dtcClearTask;
    private int comeFromPageNo;

    @Override
    public void setContext(Context context) {

    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void init() {

    }

    @Override
    public void registerReceiver() {

    }

    @Override
    public void unregisterReceiver() {

    }

    @Override
    public void startClearDtc() {
        Vehicle vehicle = getVehicle();
        // A missing vehicle or ECU list returns without telling the view anything.
        if (vehicle == null) {
            return;
        }

        List<Ecu> list = vehicle.getEcuList();
        if (list == null) {
            return;
        }

        dtcClearTask = new DtcClearTask(vehicle.getInternalModel(), list).setDtcClearListener(new DtcClearTask.DtcClearListener() {
            @Override
            public void dtcClearComplete(List<Ecu> list) {
                // A null result from the task is reported as an overall failure instead of per-ECU
                // lines.
                if (list == null) {
                    iDtcClearV.showDtcClearRet(StringResource.get().getString(R.string.dtc_all_clear_fail));
                    return;
                }
                // Messages are appended in list order; e.g. ECUs A (cleared) and B (not cleared)
                // give the success string for A followed by the failure string for B.
                String ret = "";
                boolean bPrerequisite = false;

                for (Ecu ecu : list) {
                    if (ecu.isDtcCleared()) {
                        ret += StringResource.get().getString(R.string.dtc_ecu_clear_success, ecu.getName());
                    } else {
                        ret += StringResource.get().getString(R.string.dtc_ecu_clear_fail, ecu.getName());
                        // Any failed ECU whose response equals "7F1422" sets the flag, and the
                        // prerequisite dialog is shown once after the report however many ECUs
                        // matched.
                        if ("7F1422".equals(ecu.getRespMsg())) {
                            bPrerequisite = true;
                        }
                    }
                }

                iDtcClearV.showDtcClearRet(ret);
                if (bPrerequisite) {
                    iDtcClearV.showAlertDialog(StringResource.get().getString(R.string.dtc_clear_prerequisite));
                }
            }

            @Override
            public void dtcClearError(String errMsg) {
                // errMsg is not shown; the view always receives the generic failure text.
                iDtcClearV.showDtcClearRet(StringResource.get().getString(R.string.dtc_all_clear_fail));
            }
        });

        dtcClearTask.start();
    }

    @Override
    public void stopClearDtc() {
        if (dtcClearTask != null) {
            dtcClearTask.cancel();
            // Clearing the reference after cancel makes a second stopClearDtc call do nothing.
            dtcClearTask = null;
        }
    }

    /**
     * Protected so a subclass can supply the vehicle from elsewhere; the default asks the shared
     * tester presenter for its current vehicle.
     */
    protected Vehicle getVehicle() {
        IDiagTesterAppP iDiagTesterAppP = getIDiagTesterAppP();
        return iDiagTesterAppP.getCurrentVehicle();
    }

    protected IDiagTesterAppP getIDiagTesterAppP() {
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        return iDiagTesterAppP;
    }

    @Override
    public void setComeFromPageNo(int comeFromPageNo) {
        this.comeFromPageNo = comeFromPageNo;
    }

    @Override
    public int getComeFromPageNo() {
        return comeFromPageNo;
    }

    @Override
    public boolean isSupportDtcClear() {
        // Reports clearing as unsupported whatever the vehicle or ECU.
        return false;
    }

    @Override
    public void setV(IV v) {
        iDtcClearV= (IDtcClearV) v;
    }

    @Override
    public void loadData() {

    }


}
