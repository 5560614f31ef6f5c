/*
 * Builds a two-level controller (ECU) picker from an EcuIdentity, and listens for local broadcasts
 * so list items can signal expand/collapse and selection. loadData builds one "Series" group row
 * whose children are one row per ECU attribute and caches that list. An expand broadcast re-lays
 * out the flat list from the rows' expanded flags, and a selection broadcast stores the chosen Ecu
 * and shows its "line-realName" text. loadSelectedEcuInfo then puts a Vehicle holding that ECU on
 * the shared DiagTesterAppP presenter. setContext and init must precede registerReceiver and
 * loadSelectedEcuInfo, and setEcuIdentity must precede the first loadData.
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
import com.bralalor.diag.bean.ControllerSelectBean;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IControllerSelectP;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.v.IControllerSelectV;
import com.bralalor.diag.v.IV;
import com.bralalor.diag.xmlbean.EcuAttr;
import com.bralalor.diag.xmlbean.EcuIdentity;

import java.util.ArrayList;
import java.util.List;

public class ControllerSelectP extends BroadcastReceiver implements IControllerSelectP {
    private static Logger logger = LogManager.getLogger(ControllerSelectP.class);
    private IControllerSelectV iControllerSelectV;
    private Context mContext;
    /**
     * Flat list the view shows: group rows (type 1), each followed by its children (type 2) while
     * expanded.
     */
    private List<ControllerSelectBean> controllerSelectBeanList;
    private IDiagTesterAppP iDiagTesterAppP;
    private Ecu selectedEcu;
    private EcuIdentity ecuIdentity;

    @Override
    public void setV(IV v) {
        this.iControllerSelectV = (IControllerSelectV) v;
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void init() {
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    public void setEcuIdentity(EcuIdentity ecuIdentity) {
        this.ecuIdentity = ecuIdentity;
    }

    @Override
    public void loadData() {
        // A built list always holds at least the group row, so after the first call it is never
        // rebuilt and a later setEcuIdentity does not reach the view.
        if(controllerSelectBeanList==null || controllerSelectBeanList.size()==0){
            controllerSelectBeanList = getControllerSelectBeanList();
        }
        if(iControllerSelectV!=null){
            iControllerSelectV.refreshData(controllerSelectBeanList);
        }
    }

    private List<ControllerSelectBean> getControllerSelectBeanList() {
        List<ControllerSelectBean> result = new ArrayList<>();
        ControllerSelectBean vehicleSelectBean = new ControllerSelectBean();
        vehicleSelectBean.setItemName("Series");
        vehicleSelectBean.setItemType(1);
        vehicleSelectBean.setExpanded(false);
        result.add(vehicleSelectBean);

        // Without an identity only the group row is returned, with no children.
        if(ecuIdentity==null)
            return result;
        List<EcuAttr> ecuList = ecuIdentity.getEcus();
        List<ControllerSelectBean> subVehicleSelectList = new ArrayList<>();
        for( EcuAttr ecuAttr : ecuList) {
            Ecu ecu = new Ecu();
            ecu.setName(ecuAttr.getValue());
            ecu.setLine(ecuAttr.getLine());
            ecu.setRealName(ecuAttr.getRealName());
            ControllerSelectBean subVehicleSelectBean = new ControllerSelectBean();
            // Display text combines both names, e.g. realName "ABS" and line "CAN" give
            // "ABS(CAN)".
            subVehicleSelectBean.setItemName(ecuAttr.getRealName()+"("+ecuAttr.getLine()+")");
            subVehicleSelectBean.setEcu(ecu);
            subVehicleSelectBean.setItemType(2);
            subVehicleSelectBean.setExpanded(false);
            // Each child names its group, "Series", matching the group row's item name.
            subVehicleSelectBean.setGroupFlag("Series");
            subVehicleSelectList.add(subVehicleSelectBean);
        }
        vehicleSelectBean.setSubVehicleSelectList(subVehicleSelectList);

        return result;
    }

    /**
     * Keeps only the type-1 rows and re-inserts each expanded group's children right after it, so
     * a group with 3 children gives 4 rows when expanded and 1 when collapsed; it reads isExpanded
     * but never changes it.
     */
    private void refreshVehicleSelect() {
        List<ControllerSelectBean> newList = new ArrayList<>();

        for(ControllerSelectBean vs: controllerSelectBeanList){
            if(vs.getItemType()==1){
                if( vs.isExpanded() && vs.getSubVehicleSelectList()!=null && vs.getSubVehicleSelectList().size()>0){
                    newList.add(vs);
                    newList.addAll(vs.getSubVehicleSelectList());
                }else{
                    newList.add(vs);
                }
            }
        }

        controllerSelectBeanList = newList;

        if(iControllerSelectV!=null){
            iControllerSelectV.refreshData(newList);
        }
    }

    public String getVehicleSelect(Ecu ecu){
        // E.g. line "CAN" and realName "ABS" give "CAN-ABS".
        String vehicleSelect = ecu.getLine()+"-"+ecu.getRealName();

        return vehicleSelect;
    }

    @Override
    public void loadSelectedEcuInfo() {
        // Runs only with a view attached and relies on init having set iDiagTesterAppP; the new
        // Vehicle carries only the selected ECU, which is null until a selection broadcast
        // arrives.
        if(iControllerSelectV!=null) {
            iDiagTesterAppP.setCurrentVehicle(generateVehicle());
            iControllerSelectV.showEcuInfo();
        }
    }

    public Vehicle generateVehicle() {
        Vehicle vehicle = new Vehicle();
        vehicle.setCurrentEcu(selectedEcu);

        return vehicle;
    }

    @Override
    public void registerReceiver(){
        // Uses mContext, so setContext must come first; this presenter stays registered until
        // unregisterReceiver is called with the same context.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refresh.controller.select");
        intentFilter.addAction("action.refresh.controller.select.ret");
        localBroadcastManager.registerReceiver(this, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // The refresh action re-lays out the current list from the rows' expanded flags.
        if (action.equals("action.refresh.controller.select")) {
            String itemName = intent.getStringExtra("ItemName");
            boolean isExpand = intent.getBooleanExtra("IsExpand", false);
            refreshVehicleSelect();
        } else if (action.equals("action.refresh.controller.select.ret")) {
            if(iControllerSelectV!=null){
                // The chosen Ecu arrives as a Parcelable under "KeyEcu"; a selection received with
                // no view attached is not stored.
                selectedEcu = intent.getParcelableExtra("KeyEcu");
                String selectInfo = getVehicleSelect(selectedEcu);
                iControllerSelectV.refreshControllerSelect(selectInfo);
            }
        }
    }

}
