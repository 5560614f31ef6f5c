/*
 * Builds the list of information parameters for the vehicle's current ECU from the local database,
 * then reads their live values through an EcuInfoReadTask. The presenter owns one list: loadData
 * clears it, refills it and shows it, and startReadEcuInfo hands that same list to the task, so
 * loadData is expected to run first. init must run before loadData, because it fetches the app
 * presenter that supplies the current vehicle. No context is kept; setContext ignores its argument
 * and getContext returns null.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.db.SqliteP;
import com.bralalor.db.po.TInfoDid;
import com.bralalor.db.po.TInfoSpec;
import com.bralalor.db.po.TInfoSvc;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuInfoParameter;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IEcuInfoP;
import com.bralalor.diag.task.EcuInfoReadTask;
import com.bralalor.diag.v.IEcuInfoV;
import com.bralalor.diag.v.IV;

import java.util.ArrayList;
import java.util.List;

public class EcuInfoP implements IEcuInfoP {

    private static Logger logger = LogManager.getLogger(EcuInfoP.class);

    private IEcuInfoV iEcuInfoV;
    private IDiagTesterAppP iDiagTesterAppP;
    private EcuInfoReadTask ecuInfoReadTask;
    /**
     * Reused across calls: it is cleared at the start of readEcuInfoParas and passed by reference
     * to the read task, so entries from an earlier load do not survive a new one.
     */
    private List<EcuInfoParameter> ecuInfoParameterList;
    private int comeFromPageNo;    // 从哪个页面跳转过来

    public EcuInfoP() {
        ecuInfoParameterList = new ArrayList<EcuInfoParameter>();
    }

    @Override
    public void init() {
        // Cached once here; loadData dereferences it, so loadData depends on init having run.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    public void loadData() {
        if (iEcuInfoV != null) {
            iEcuInfoV.refreshData(readEcuInfoParas());
        }
    }

    @Override
    public void startReadEcuInfo() {
        // On success the view gets the list produced by the task; on error it gets the presenter's
        // own list, the same one handed to the task.
        EcuInfoReadTask.EcuInfoReadListener listener = new EcuInfoReadTask.EcuInfoReadListener() {

            @Override
            public void ecuInfoReadComplete(List<EcuInfoParameter> parameters) {
                if (iEcuInfoV != null) {
                    iEcuInfoV.refreshData(parameters);
                }
            }

            @Override
            public void ecuInfoReadError(String error) {
                if (iEcuInfoV != null) {
                    iEcuInfoV.refreshData(ecuInfoParameterList);
                }
            }
        };
        // The reference is kept so that stopReadEcuInfo can cancel this read; stopping also nulls
        // it, so a second stop does nothing.
        ecuInfoReadTask = new EcuInfoReadTask(ecuInfoParameterList).setEcuInfoReadListener(listener);
        ecuInfoReadTask.start();
    }

    @Override
    public void stopReadEcuInfo() {
        if (ecuInfoReadTask != null) {
            ecuInfoReadTask.cancel();
            ecuInfoReadTask = null;
        }
    }

    private List<EcuInfoParameter> readEcuInfoParas() {
        // Clearing first means each call rebuilds from scratch, and a skipped ECU returns the
        // emptied list.
        ecuInfoParameterList.clear();

        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        Ecu ecu = vehicle.getCurrentEcu();

        // 特殊处理，CF250-6C车型的ABS_CAN不显示信息
        if (checkIfNotDisplay(vehicle, ecu)) {
            return ecuInfoParameterList;
        }

        // One parameter is built per service row of the ECU's table. Each row's parameter name is
        // then the key for the DID and spec lookups in the same table, and their results are
        // attached as returned.
        List<TInfoSvc> infoSvcList = SqliteP.get().queryInfoSvcList(ecu.getEcuTableName());
        for (TInfoSvc infoSvc : infoSvcList) {
            EcuInfoParameter ecuInfoPara = new EcuInfoParameter();
            ecuInfoPara.setEcuRealName(ecu.getRealName());    // ECU名称
            ecuInfoPara.setLine(ecu.getLine());	// 线类型
            ecuInfoPara.setParaName(infoSvc.getParaName());	// param参数名称
            ecuInfoPara.settInfoSvc(infoSvc);	// 服务信息

            TInfoDid infoDid = SqliteP.get().queryInfoDid(ecu.getEcuTableName(), infoSvc.getParaName());
            TInfoSpec infoSpec = SqliteP.get().queryInfoSpec(ecu.getEcuTableName(), infoSvc.getParaName());

            ecuInfoPara.settInfoDid(infoDid);
            ecuInfoPara.settInfoSpec(infoSpec);

            ecuInfoParameterList.add(ecuInfoPara);
        }
        return ecuInfoParameterList;
    }

    /**
     * Returns true only for model exactly "CF250-6C" together with table name exactly "ABS_CAN"; a
     * null or empty value along the way gives false, and e.g. model "CF250-6C" with table "ABS" is
     * still displayed.
     */
    private boolean checkIfNotDisplay(Vehicle vehicle, Ecu ecu) {
        /**
         * model:CF250-6C ecuTableName:ABS_CAN特殊处理
         */
        if (vehicle != null) {
            String model = vehicle.getModel();
            if (!TextUtils.isEmpty(model)) {
                if ("CF250-6C".equals(model)) {
                    if (ecu != null) {
                        String ecuTableName = ecu.getEcuTableName();
                        if (!TextUtils.isEmpty(ecuTableName)) {
                            if ("ABS_CAN".equals(ecuTableName)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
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
    public void setV(IV iV) {
        iEcuInfoV = (IEcuInfoV) iV;
    }

    @Override
    public void setContext(Context context) {

    }

    @Override
    public Context getContext() {
        return null;
    }
}
