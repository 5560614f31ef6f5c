/*
 * Reads the diagnostic trouble codes of the vehicle's current ECU and hands them to the attached
 * view as display rows. It is also a local broadcast receiver: once registered with the context
 * from setContext, an "action.dtc.read" broadcast starts a read if the current ECU supports one.
 * startReadDtc runs a DtcReadTask over a one-element ECU list. Its completion callback turns each
 * DTC into a DtcInfo, hides a few dashboard codes and refreshes the view. The vehicle is fetched
 * from the app presenter on every call rather than cached, and stopReadDtc cancels and forgets the
 * running task.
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
import com.bralalor.diag.bean.DtcInfo;
import com.bralalor.diag.bo.DTC;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IDtcReadP;
import com.bralalor.diag.task.DtcReadTask;
import com.bralalor.diag.v.IDtcReadV;
import com.bralalor.diag.v.IV;

import java.util.ArrayList;
import java.util.List;

public class DtcReadP extends BroadcastReceiver implements IDtcReadP {

    private static Logger logger = LogManager.getLogger(DtcReadP.class);

    /**
     * Context given by setContext; registerReceiver and unregisterReceiver pass it to
     * LocalBroadcastManager, so it must be set before either is called.
     */
    private Context mContext;
    private IDtcReadV iDtcReadV;
    private int comeFromPageNo;
    /**
     * Holds the task from the latest startReadDtc so that stopReadDtc can cancel it.
     */
    private DtcReadTask dtcReadTask;

    @Override
    public void registerReceiver() {
        // The filter holds the single action "action.dtc.read", the one onReceive acts on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.dtc.read");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this, filter);
    }

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
    }

    @Override
    public void init() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void startReadDtc() {
        // Returns without refreshing the view when there is no vehicle or no current ECU.
        Vehicle vehicle = getVehicle();
        if (vehicle == null) {
            return;
        }

        Ecu ecu = vehicle.getCurrentEcu();
        if (ecu == null) {
            return;
        }

        // The task takes a list, so the current ECU is wrapped in one, and the result covers only
        // that ECU.
        List<Ecu> ecuList = new ArrayList<>();
        ecuList.add(ecu);

        dtcReadTask = new DtcReadTask(vehicle.getInternalModel(), ecuList).setDtcReadListener(new DtcReadTask.DtcReadListener() {
            @Override
            public void dtcReadComplete(List<Ecu> ecuList) {
                List<DtcInfo> dtcInfoList = new ArrayList<DtcInfo>();

                // A null result still refreshes the view, with an empty list, rather than leaving
                // the view as it was.
                if (ecuList == null) {
                    if (iDtcReadV != null) {
                        iDtcReadV.refreshData(dtcInfoList);
                    }
                    return;
                }

                for (Ecu dtcEcu : ecuList) {
                    // ECUs with a null DTC list are skipped; an empty list adds nothing.
                    List<DTC> dltList = dtcEcu.getDtcList();
                    if (dltList == null) {
                        continue;
                    }

                    for (DTC dtc : dltList) {
                        // Filtering uses the current ECU captured above; since the task was given
                        // only that ECU, it matches the ECU of this loop.
                        if (isNotShowDtc(vehicle, ecu, dtc)) {
                            continue;
                        }

                        // Each kept DTC becomes one row with display code, label, raw code, status
                        // and type string id, tagged with the ECU it came from.
                        DtcInfo dtInfo = new DtcInfo();
                        dtInfo.setDtcDisplayCode(dtc.getDspName());
                        dtInfo.setDtcDefine(dtc.getDspLabel());
                        dtInfo.setDtcCode(dtc.getDtcCode());
                        dtInfo.setDtcStatus(dtc.getDtcStatus());
                        dtInfo.setDtcTypeStrId(dtc.getDtcTypeStrId());
                        dtInfo.setEcu(dtcEcu);
                        dtcInfoList.add(dtInfo);
                    }
                }
                if (iDtcReadV != null) {
                    iDtcReadV.refreshData(dtcInfoList);
                }
            }

            @Override
            public void dtcReadError(String errorReasonStr) {
            }
        });
        dtcReadTask.start();
    }

    /**
     * Returns true, meaning hide, only when the ECU table name starts with "DASH" and the DTC code
     * equals one of two fixed codes, compared case-insensitively; e.g. code "e20d00" on table
     * "DASH_CAN" is hidden, while the same code on table "ABS_CAN" is shown.
     */
    private boolean isNotShowDtc(Vehicle vehicle, Ecu ecu, DTC dtc) {
        // 仪表(DASH)上的这些DTC不需要显示
        if (!TextUtils.isEmpty(ecu.getEcuTableName()) && ecu.getEcuTableName().startsWith("DASH")) {
            String dtcCode = dtc.getDtcCode();
            if (!TextUtils.isEmpty(dtcCode) && dtcCode.equalsIgnoreCase("E20D00")) {
                return true;
            }
            if (!TextUtils.isEmpty(dtcCode) && dtcCode.equalsIgnoreCase("C19887")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void stopReadDtc() {
        // Cancels and drops the task; with no task running this does nothing.
        if (dtcReadTask != null) {
            dtcReadTask.cancel();
            dtcReadTask = null;
        }
    }

    @Override
    public boolean isSupportDtcRead() {
        // Unsupported only when a vehicle with a current ECU exists and its table name is exactly
        // "NFC_CAN"; with no vehicle or no ECU this still returns true, and startReadDtc then
        // returns early.
        Vehicle vehicle = getVehicle();

        // 判断是否nfc特殊登记的ecu
        if (vehicle != null) {
            Ecu ecu = vehicle.getCurrentEcu();
            if (ecu != null) {
                if (!TextUtils.isEmpty(ecu.getEcuTableName()) && ecu.getEcuTableName().equals("NFC_CAN")) {
                    return false;
                }
            }
        }
        return true;
    }

    protected Vehicle getVehicle() {
        return getIDiagTesterAppP().getCurrentVehicle();
    }

    protected IDiagTesterAppP getIDiagTesterAppP() {
        // Looks the app presenter up from PFactory on every call instead of caching it, so the
        // current vehicle is read fresh each time.
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    public void setComeFromPageNo(int pageNo) {
        this.comeFromPageNo = pageNo;
    }

    @Override
    public int getComeFromPageNo() {
        return comeFromPageNo;
    }

    @Override
    public void setV(IV iV) {
        iDtcReadV = (IDtcReadV) iV;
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
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored, and a read starts only when isSupportDtcRead
        // allows it.
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals("action.dtc.read")) {
            if (isSupportDtcRead()) {
                startReadDtc();
            }
        }
    }
}
