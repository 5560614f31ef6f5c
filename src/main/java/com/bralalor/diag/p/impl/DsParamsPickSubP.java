/*
 * Lets the user pick data-stream parameters of the current ECU. It builds a cached list of
 * EcuDsParameter from the ECU's parameter specs and min/max rows in SqliteP, pushes it to the view
 * and keeps a separate list of picked items. loadData reads the database again when the current
 * ECU's table name differs from the one last read, and otherwise reuses the cache. Check flags
 * live on the cached items while the picks sit in their own list, and addAllDsParam and
 * unCheckAllDsParam keep the two in step. init must run before any pick call because it creates
 * the picked list, and setV must come before loadData, which calls the view without a null check.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.db.SqliteP;
import com.bralalor.db.po.TParaDid;
import com.bralalor.db.po.TParaSpec;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuDsParameter;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IDsParamsPickSubP;
import com.bralalor.diag.v.IDsParamsPickSubV;
import com.bralalor.diag.v.IV;

import java.util.ArrayList;
import java.util.List;

public class DsParamsPickSubP implements IDsParamsPickSubP {


    //log
    private static Logger logger = LogManager.getLogger(DsParamsPickSubP.class);

    //指向IDiagTesterAppP
    private IDiagTesterAppP iDiagTesterAppP;

    //指向IDsParamsPickSubV
    private IDsParamsPickSubV iDsParamsPickSubV;

    /**
     * Table name of the ECU whose parameters were last read; isSwitchEcu compares it with the
     * current ECU, and it is left unchanged when readDsParams returns early.
     */
    private String ecuTableName;

    private List<EcuDsParameter> ecuDsParameterList;
    /**
     * Holds the same objects as the cached list, since addAllDsParam adds cache entries directly.
     */
    private List<EcuDsParameter> selectedEcuDsParameters;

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
        // For example, if "A" was read last and the current ECU's table is "B", the list is read
        // again instead of reusing the cache.
        if (isSwitchEcu()) {
            iDsParamsPickSubV.refreshData(readDsParams());
        } else {
            // An empty cache is also read again, for instance after a hidden ECU produced an empty
            // list.
            if (ecuDsParameterList == null || ecuDsParameterList.size() == 0) {
                ecuDsParameterList = readDsParams();
            }
            iDsParamsPickSubV.refreshData(ecuDsParameterList);
        }
    }

    /**
     * 读取Ds参数及
     *
     * @return List<EcuDsParameter>
     */
    private List<EcuDsParameter> readDsParams() {

        // The field is replaced before the early returns, so after a return with no vehicle, no
        // ECU or a hidden ECU the cache is empty.
        ecuDsParameterList = new ArrayList<>();

        Vehicle currentVehicle = iDiagTesterAppP.getCurrentVehicle();
        if (currentVehicle == null || currentVehicle.getCurrentEcu() == null) {
            return ecuDsParameterList;
        }

        //读取ECU对象
        Ecu ecu = currentVehicle.getCurrentEcu();

        // A hidden ECU returns before ecuTableName is updated, so the next loadData sees a switch
        // again.
        boolean checkIfNotDisplay = checkIfNotDisplay(currentVehicle, ecu);

        if (checkIfNotDisplay) {
            return ecuDsParameterList;
        }

        //保存当前 ECU名称
        this.ecuTableName = ecu.getEcuTableName();

        //通过 ECU名称从 SqliteP.get() 查询该名称下的数据流
        List<TParaSpec> paras = SqliteP.get().queryParaSpecList(ecu.getEcuTableName());

        // Builds one parameter per spec row, and each row makes its own queryParaDid lookup for
        // its range.
        for (TParaSpec para : paras) {
            //创建一个EcuDsParameter
            EcuDsParameter ecuDsParameter = new EcuDsParameter();
            ecuDsParameter.setEcuName(ecu.getEcuTableName());
            ecuDsParameter.setParaName(para.getParaName());
            ecuDsParameter.setParaUnit(para.getParaUnit());

            //查询最小值，及最大值
            TParaDid tParaDid = SqliteP.get().queryParaDid(ecuDsParameter.getEcuName(), ecuDsParameter.getParaName());

            // When no DID row exists, min and max stay unset.
            if (tParaDid != null) {
                String min = tParaDid.getMin();
                String max = tParaDid.getMax();
                ecuDsParameter.setMin(min);
                ecuDsParameter.setMax(max);
            }

            ecuDsParameterList.add(ecuDsParameter);
        }
        return ecuDsParameterList;
    }

    /**
     * 判断ECU是否需要隐藏掉
     *
     * @param currentVehicle
     * @param ecu
     * @return
     */
    private boolean checkIfNotDisplay(Vehicle currentVehicle, Ecu ecu) {

        // Returns true only for model "CF250-6C" together with ECU table "ABS_CAN"; every other
        // combination returns false.
        if (currentVehicle != null && !TextUtils.isEmpty(currentVehicle.getModel())
                && "CF250-6C".equals(currentVehicle.getModel())) {
            if (ecu != null && !TextUtils.isEmpty(ecu.getEcuTableName())) {
                if ("ABS_CAN".equals(ecu.getEcuTableName())) {
                    return true;
                }
            }
        } else if (currentVehicle != null && !TextUtils.isEmpty(currentVehicle.getModel())) {
            if ("CF1000UZ-8/UTR-8".equals(currentVehicle.getModel())) {

            }
        }
        return false;
    }

    /**
     * 添加当前所有参数到已选参数列表
     */
    @Override
    public void addAllDsParam() {
        // Clearing first keeps the picked list free of duplicates, because addSelectedDsParam does
        // not check for them. The loop below needs the cache to be loaded, since a null list would
        // throw.
        clearPickedDsParams();

        for (EcuDsParameter ecuDsParameter : ecuDsParameterList) {
            ecuDsParameter.setCheck(true);
            addSelectedDsParam(ecuDsParameter);
        }

        if (iDsParamsPickSubV != null) {
            iDsParamsPickSubV.refreshData(ecuDsParameterList);
        }
    }

    /**
     * 取消所有被选择的参数
     */
    @Override
    public void unCheckAllDsParam() {

        //清空已选择的参数列表
        clearPickedDsParams();

        for (EcuDsParameter ecuDsParameter : ecuDsParameterList) {
            ecuDsParameter.setCheck(false);
        }

        if (iDsParamsPickSubV != null) {
            iDsParamsPickSubV.refreshData(ecuDsParameterList);
        }
    }

    /**
     * 清空被选择的参数
     */
    @Override
    public void clearPickedDsParams() {
        // Needs init to have created the picked list.
        selectedEcuDsParameters.clear();

        // 清空参数列表的Check 的值
        if (ecuDsParameterList != null && ecuDsParameterList.size() > 0) {
            for (EcuDsParameter e : ecuDsParameterList) {
                e.setCheck(false);
            }
        }
    }

    /**
     * 添加一个参数到已选参数
     *
     * @param ecuDsParameter
     */
    @Override
    public void addSelectedDsParam(EcuDsParameter ecuDsParameter) {
        // Duplicates are not checked, so adding the same item twice leaves it in the list twice.
        selectedEcuDsParameters.add(ecuDsParameter);
    }

    /**
     * 从已选参数列表中删除一个参数
     *
     * @param ecuDsParameter
     */
    @Override
    public void removeSelectedDsParam(EcuDsParameter ecuDsParameter) {
        // Removes the first equal item by List.remove(Object) and does nothing if the item is
        // absent.
        selectedEcuDsParameters.remove(ecuDsParameter);
    }

    @Override
    public List<EcuDsParameter> getSelectedEcuDsParameters() {
        // Returns the list itself, which DsValShowSubP reads for display and streaming.
        return selectedEcuDsParameters;
    }

    /**
     * 切换ECU时，判断
     *
     * @return
     */
    private boolean isSwitchEcu() {

        Vehicle currentVehicle = iDiagTesterAppP.getCurrentVehicle();
        // No vehicle or no ECU counts as no switch, so loadData falls back to the cache path.
        if (currentVehicle == null) {
            return false;
        }
        Ecu ecu = currentVehicle.getCurrentEcu();
        if (ecu == null) {
            return false;
        }

        // Nothing has been read yet, so this is treated as a switch.
        if (TextUtils.isEmpty(ecuTableName)) {
            return true;
        }

        if (ecuTableName.equals(ecu.getEcuTableName())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置已关联的View模型
     *
     * @param iv
     */
    @Override
    public void setV(IV iv) {
        iDsParamsPickSubV = (IDsParamsPickSubV) iv;
    }

    /**
     * 数据模型Model初始化
     */
    @Override
    public void init() {

        selectedEcuDsParameters = new ArrayList<>();

        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }
}
