/*
 * Presenter for the OBD function picker. loadData builds a flat list for the view with one group
 * row and its function children. Local broadcasts either rebuild that list or record the chosen
 * function. loadSelectedEcuInfo turns the chosen function into a Vehicle, hands it to the shared
 * DiagTesterAppP and then asks the view to show ECU info. setContext must come before
 * registerReceiver, init before loadSelectedEcuInfo, and loadData before any refresh broadcast,
 * because each later step uses state the earlier one sets.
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
import com.bralalor.diag.bean.ObdFunction;
import com.bralalor.diag.bean.ObdFunctionSelectBean;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IObdFunctionSelectP;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IObdFunctionSelectV;
import com.bralalor.diag.v.IV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObdFunctionSelectP extends BroadcastReceiver implements IObdFunctionSelectP {
    private static Logger logger = LogManager.getLogger(ObdFunctionSelectP.class);

    private IObdFunctionSelectV iObdFunctionSelectV;
    private IDiagTesterAppP iDiagTesterAppP;
    private Context mContext;

    /**
     * The flat list currently shown: group rows, each followed by its child rows when the group is
     * expanded.
     */
    private List<ObdFunctionSelectBean> obdFunctionSelectBeanList;
    /**
     * Set from the ret broadcast; it stays null until a function is chosen.
     */
    private ObdFunction selectedObdFunction;

    public ObdFunctionSelectP() {
    }

    @Override
    public void init() {
        // Looks up the shared DiagTesterAppP presenter, and PFactory builds it if none is
        // registered yet.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }


    @Override
    public void setV(IV v) {
        iObdFunctionSelectV = (IObdFunctionSelectV) v;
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
    public void loadData() {
        obdFunctionSelectBeanList = getObdFunctionSelectBeanList();
        if (iObdFunctionSelectV != null) {
            iObdFunctionSelectV.refreshData(obdFunctionSelectBeanList);
        }
    }

    /**
     * One group row named Series holds one child row per ObdFunction, and setGroupFlag tags each
     * child with the group's name.
     */
    private List<ObdFunctionSelectBean> getObdFunctionSelectBeanList() {

        List<ObdFunctionSelectBean> beanList = new ArrayList<>();
        ObdFunctionSelectBean systemGroup = new ObdFunctionSelectBean();
        systemGroup.setItemName("Series");
        // item type 1: group row
        systemGroup.setItemType(1);
        systemGroup.setExpanded(false);
        beanList.add(systemGroup);
        List<ObdFunction> obdFunctions = getObdFunction();
        List<ObdFunctionSelectBean> child = new ArrayList<>();
        for (ObdFunction obdFunction1 : obdFunctions) {
            ObdFunctionSelectBean childBean = new ObdFunctionSelectBean();
            childBean.setItemName(obdFunction1.getName());
            // item type 2: child row
            childBean.setItemType(2);
            childBean.setExpanded(false);
            childBean.setGroupFlag(systemGroup.getItemName());
            childBean.setObdFunction(obdFunction1);
            child.add(childBean);
        }
        systemGroup.setSubVehicleSelectList(child);

        // The group starts collapsed, so the returned list holds only the group row; the children
        // stay reachable through its sub list for a later expansion.
        if (systemGroup.getSubVehicleSelectList() != null && systemGroup.getSubVehicleSelectList().size() > 0) {
            if (systemGroup.isExpanded()) {
                beanList.addAll(systemGroup.getSubVehicleSelectList());
            } else {
                beanList.removeAll(systemGroup.getSubVehicleSelectList());
            }
        }

        return beanList;
    }

    private List<ObdFunction> getObdFunction() {

        // Type 1 is the value generateVehicle checks, so this entry is the only one that yields an
        // ECU; Arrays.asList returns a fixed-size list.
        ObdFunction obdFunction1 = new ObdFunction(StringResource.get().getString(R.string.obd_func_read_ecm_info), 1);
        return Arrays.asList(obdFunction1);
    }

    /**
     * Rebuilds the flat list from group rows only, which drops stale child rows and re-adds
     * children right after each expanded group. For example, an expanded Series gives [Series,
     * child], and a collapsed Series gives [Series].
     */
    private void refreshVehicleSelect() {
        List<ObdFunctionSelectBean> dataList = new ArrayList<>();
        for (ObdFunctionSelectBean systemSelectBean1 : obdFunctionSelectBeanList) {
            if (systemSelectBean1.getItemType() == 1) {
                if (systemSelectBean1.isExpanded()) {
                    if (systemSelectBean1.getSubVehicleSelectList() != null && systemSelectBean1.getSubVehicleSelectList().size() > 0) {
                        dataList.add(systemSelectBean1);
                        dataList.addAll(systemSelectBean1.getSubVehicleSelectList());
                    } else {
                        dataList.add(systemSelectBean1);
                    }
                } else {
                    dataList.add(systemSelectBean1);
                }
            }
        }

        obdFunctionSelectBeanList = dataList;
        if (iObdFunctionSelectV != null) {
            iObdFunctionSelectV.refreshData(dataList);
        }

    }

    @Override
    public void loadSelectedEcuInfo() {
        if (iObdFunctionSelectV != null) {
            // The shared presenter's vehicle is replaced on each call, even when no function is
            // selected.
            Vehicle vehicle = generateVehicle();
            iDiagTesterAppP.setCurrentVehicle(vehicle);
            iObdFunctionSelectV.showEcuInfo();
        }
    }

    public Vehicle generateVehicle() {

        Vehicle vehicle = new Vehicle();
        // Without a selected type 1 function the vehicle has no current ECU; otherwise it gets a
        // fixed OBD ECU on the CAN line, named from the same string resource as the list entry.
        if (selectedObdFunction != null && selectedObdFunction.getType() == 1) {
            Ecu ecu = new Ecu();
            ecu.setName(StringResource.get().getString(R.string.obd_func_read_ecm_info));
            ecu.setRealName("OBD");
            ecu.setLine("CAN");
            vehicle.setCurrentEcu(ecu);
        }

        return vehicle;
    }

    @Override
    public void registerReceiver() {
        // Uses mContext, so setContext must run first; only in-process broadcasts carrying one of
        // the two actions reach onReceive.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refresh.obdfunction.select");
        intentFilter.addAction("action.refresh.obdfunction.select.ret");
        instance.registerReceiver(this, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with a null or empty action are ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("action.refresh.obdfunction.select")) {
            String itemName = intent.getStringExtra("ItemName");
            intent.getBooleanExtra("IsExpand", false);

            // A missing ItemName extra makes this switch throw NullPointerException; otherwise
            // every case leads to the same rebuild below.
            switch (itemName) {
                case "Series":
                    break;
                default:
                    break;

            }
            refreshVehicleSelect();

        } else if (action.equals("action.refresh.obdfunction.select.ret")) {
            // A selection is recorded only while a view is attached; a null extra clears the
            // stored selection and leaves the shown label unchanged.
            if (iObdFunctionSelectV != null) {
                ObdFunction obdFunction = intent.getParcelableExtra("KeyObdFunc");
                selectedObdFunction = obdFunction;
                if (obdFunction != null) {
                    iObdFunctionSelectV.refreshControllerSelect(obdFunction.getName());
                }


            }
        }
    }
}
