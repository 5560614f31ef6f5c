/*
 * Drives the vehicle selection screen. It builds a flat list of "Year" and "Model" group headers
 * with their items from a VehicleIdentity, tracks which year and model the user picked, and on
 * confirmation builds a Vehicle with that model's ECUs and stores it as the current vehicle in the
 * shared app presenter. The view talks back through local broadcasts that reach onReceive, which
 * toggles group expansion, rebuilds the list from the stored selection, or updates the selection
 * text. State shared across calls sits in the expand flags, curYearName, curModelName and
 * vehicleSelectBeanList. setVehicleIdentity must come before loadData, setContext before
 * registerReceiver, and init before loadEcusOfSelectedVehicle.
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
import com.bralalor.diag.bean.VehicleSelectBean;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IVehicleSelectP;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IV;
import com.bralalor.diag.v.IVehicleSelectV;
import com.bralalor.diag.xmlbean.EcuAttr;
import com.bralalor.diag.xmlbean.VehicleIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆选择 业务处理
 */
public class VehicleSelectP extends BroadcastReceiver implements IVehicleSelectP {
    private static Logger logger = LogManager.getLogger(VehicleSelectP.class);

    private boolean isSeriesExpand; //是否展开“车系”视图
    private boolean isYearExpand; //是否展开“年份”视图
    private boolean isModelExpand; //是否展开“车型”视图
    /**
     * The series is fixed to "RDP" and never reassigned here. It must equal the first series name
     * in the identity, or loadEcusOfSelectedVehicle finds no ECUs.
     */
    private String curSeriesName = "RDP"; //当前的车系（隐藏）
    private String curYearName = ""; //当前选择年份
    private String curModelName = ""; //当前选择车型
    private IVehicleSelectV iVehicleSelectV;
    private VehicleIdentity vehicleIdentity;
    /**
     * The flat list last sent to the view. refreshVehicleSelect iterates it directly, so loadData
     * or refreshData must have built it before any expand broadcast arrives.
     */
    private List<VehicleSelectBean> vehicleSelectBeanList;
    private IDiagTesterAppP iDiagTesterAppP;

    /**
     * 上下文
     */
    private Context mContext;

    @Override
    public void setVehicleIdentity(VehicleIdentity vehicleIdentity) {
        this.vehicleIdentity = vehicleIdentity;
    }

    @Override
    public void setV(IV v) {
        // The view passed in must implement IVehicleSelectV, or this cast throws
        // ClassCastException.
        this.iVehicleSelectV = (IVehicleSelectV) v;
    }

    /**
     * 设置上下文
     */
    @Override
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 获取上下文
     */
    @Override
    public Context getContext() {
        return mContext;
    }


    @Override
    public void init() {
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    public void loadData() {
        // Builds the first list with every group collapsed and nothing checked. It passes nulls
        // instead of the stored names, so the Model group starts with no items even when a year is
        // already stored.
        refreshData(false,false,false, null,null,null);
    }

    /**
     * The parameters shadow the fields of the same names; the resulting list is kept so that later
     * expand toggles can filter it without rebuilding.
     */
    private void refreshData(boolean isSeriesExpand, boolean isYearExpand, boolean isModelExpand, String curSeriesName, String curYearName, String curModelName) {
        if(logger.isTraceEnabled()) {
            logger.trace("isSeriesExpand: " + isSeriesExpand + " isYearExpand:" + isYearExpand + " isModelExpand:" + isModelExpand);
            logger.trace("curSeriesName: " + curSeriesName + " curYearName:" + curYearName + " curModelName:" + curModelName);

        }
        vehicleSelectBeanList = getVehicleSelectBeanList(isSeriesExpand, isYearExpand, isModelExpand,
                curSeriesName, curYearName, curModelName);
        if(iVehicleSelectV != null) {
            iVehicleSelectV.refreshData(vehicleSelectBeanList);
        }
    }

    /**
     * Produces the Year header (type 1), its year items (type 2, group "Year") when expanded, then
     * the Model header and, if a year is checked, that year's models when expanded. For example,
     * years 2021 and 2022 with 2022 checked, Year expanded and Model collapsed give [Year, 2021,
     * 2022 checked, Model].
     */
    private List<VehicleSelectBean> getVehicleSelectBeanList(boolean isSeriesExpand, boolean isYearExpand, boolean isModelExpand, String curSeriesName, String curYearName, String curModelName) {
        List<VehicleSelectBean> vehicleSelectBeanList = new ArrayList<>();
        if(vehicleIdentity == null) {
            return vehicleSelectBeanList;
        }

        List<VehicleIdentity.Series> seriesList = vehicleIdentity.getSeriesList();
        if(seriesList == null || seriesList.size() == 0) {
            return vehicleSelectBeanList;
        }

        //车系需要隐藏，只取第一个车系
        int i=0;
            // Only the first series is read, matching the series being hidden from the user.
            VehicleIdentity.Series series = seriesList.get(i);

            List<VehicleIdentity.Year> yrList_ = series.getYearList();

            //型号list
            List<VehicleIdentity.Model> mlList = null;

            //年款类型
            VehicleSelectBean vehicleSelectBean2 = new VehicleSelectBean();
            vehicleSelectBean2.setItemName("Year");
            vehicleSelectBean2.setItemType(1);
            vehicleSelectBean2.setExpanded(isYearExpand);
            vehicleSelectBeanList.add(vehicleSelectBean2);
            //年份类型
            if(yrList_!=null && yrList_.size() > 0) {
                //年份
                List<VehicleSelectBean> subVehicleSelectList = new ArrayList<>();
                vehicleSelectBean2.setSubVehicleSelectList(subVehicleSelectList);
                for(VehicleIdentity.Year year : yrList_) {
                    String yearName = year.getName();
                    VehicleSelectBean vehicleSelectBean3 = new VehicleSelectBean();
                    vehicleSelectBean3.setItemName(yearName);
                    vehicleSelectBean3.setItemType(2);
                    vehicleSelectBean3.setExpanded(false);
                    vehicleSelectBean3.setGroupFlag("Year");
                    subVehicleSelectList.add(vehicleSelectBean3);
                    // The checked year's model list feeds the Model group. If no year matches,
                    // mlList stays null and the Model header gets no sub-list.
                    if(curYearName != null && !TextUtils.isEmpty(curYearName) && curYearName.equals(yearName)) {
                        vehicleSelectBean3.setChecked(true); //当前年款被选中
                        //年份对应的车型
                        mlList = year.getModelList();
                    }else {
                        vehicleSelectBean3.setChecked(false);
                    }
                }
            }

            // The header always keeps its full sub-list, but the items follow it in the flat list
            // only while the group is expanded.
            if(vehicleSelectBean2.getSubVehicleSelectList() != null && vehicleSelectBean2.getSubVehicleSelectList().size() > 0) {
                if(vehicleSelectBean2.isExpanded()) {
                    vehicleSelectBeanList.addAll(vehicleSelectBean2.getSubVehicleSelectList());
                }else {
                    vehicleSelectBeanList.removeAll(vehicleSelectBean2.getSubVehicleSelectList());
                }
            }

            //型号
            VehicleSelectBean vehicleSelectBean4 = new VehicleSelectBean();
            vehicleSelectBean4.setItemName("Model");
            vehicleSelectBean4.setItemType(1);
            vehicleSelectBean4.setExpanded(isModelExpand);
            vehicleSelectBeanList.add(vehicleSelectBean4);

            //型号类型
            if(mlList!= null && mlList.size() > 0) {
                //型号
                List<VehicleSelectBean> subVehicleSelectList = new ArrayList<>();
                vehicleSelectBean4.setSubVehicleSelectList(subVehicleSelectList);
                for(VehicleIdentity.Model model : mlList) {
                    String modelName = model.getName();
                    VehicleSelectBean vehicleSelectBean5 = new VehicleSelectBean();
                    vehicleSelectBean5.setItemName(modelName);
                    vehicleSelectBean5.setItemType(2);
                    vehicleSelectBean5.setExpanded(false);
                    vehicleSelectBean5.setGroupFlag("Model");
                    subVehicleSelectList.add(vehicleSelectBean5);
                    // A model is checked only on an exact name match with the stored model.
                    if(curModelName != null && !TextUtils.isEmpty(curModelName) && curModelName.equals(modelName)) {
                        vehicleSelectBean5.setChecked(true); //当前车型被选中
                    }else {
                        vehicleSelectBean5.setChecked(false);
                    }
                }
            }

            if(vehicleSelectBean4.getSubVehicleSelectList() != null && vehicleSelectBean4.getSubVehicleSelectList().size() > 0) {
                if(vehicleSelectBean4.isExpanded()) {
                    vehicleSelectBeanList.addAll(vehicleSelectBean4.getSubVehicleSelectList());
                }else {
                    vehicleSelectBeanList.removeAll(vehicleSelectBean4.getSubVehicleSelectList());
                }
            }

        return vehicleSelectBeanList;
    }

    /**
     * Rebuilds the shown list from the current one. It keeps each header and re-inserts the
     * header's sub-list after it when the header's own expanded flag is set, so the header bean's
     * flag, not the isYearExpand or isModelExpand fields, decides what shows.
     */
    private void refreshVehicleSelect() {
        //vehicleSelectBeanList 为当前显示的list，过滤出展开的分组
        List<VehicleSelectBean> vehicleSelectBeanListRet = new ArrayList<>();
        for(VehicleSelectBean vb : vehicleSelectBeanList) {
            // Type 2 items are dropped here and re-added from their header, so no item appears
            // twice.
            if(vb.getItemType() == 1) {
                if(vb.isExpanded() && vb.getSubVehicleSelectList() != null && vb.getSubVehicleSelectList().size() > 0) {
                        vehicleSelectBeanListRet.add(vb);
                        vehicleSelectBeanListRet.addAll(vb.getSubVehicleSelectList());
                }else {
                    vehicleSelectBeanListRet.add(vb);
                }
            }
        }

        this.vehicleSelectBeanList = vehicleSelectBeanListRet;
        if(iVehicleSelectV  != null) {
            iVehicleSelectV.refreshData(vehicleSelectBeanListRet);
        }
    }

    /**
     * Records a pick and returns the selection text. Picking a different year clears the model;
     * re-picking the same year keeps it. For example, with year "2021", picking Year "2022"
     * returns "2022", and then picking Model "X" returns "2022,X". Any other group flag changes
     * nothing and just returns the current text.
     */
    public String getVehicleSelect(String groupFlag, String itemName) {
        if(logger.isTraceEnabled()) {
            logger.trace("groupFlag: " + groupFlag + " | itemName: " + itemName);
        }
        if("Year".equals(groupFlag)) { //选择年份，清除型号
            if(!curYearName.equals(itemName)) {
               curModelName = "";
            }
            this.curYearName = itemName;
        }else if("Model".equals(groupFlag)) {
            this.curModelName = itemName;
        }
        String ret = "";
        ret = ret + curYearName;
        // The model is appended only when a year is present, so a model alone never shows.
        if(!(TextUtils.isEmpty(ret)) && !(TextUtils.isEmpty(curModelName))) {
            ret = ret + ",";
            ret = ret + curModelName;
        }

        return ret;
    }

    /**
     * 通过选择的年份、车型查找对应的ECU，生成Ecu对象并设置当前车辆
     */
    @Override
    public boolean loadEcusOfSelectedVehicle() {
        // The checks run in order: identity, then year, then model. Each failure logs, shows a
        // toast if a view is set, and returns false without touching the current vehicle.
        if(vehicleIdentity == null) {
            logger.error("vehicleIdentity is null");
            if(iVehicleSelectV != null) {
                iVehicleSelectV.toast(StringResource.get().getString(R.string.vehicle_identity_is_null));
            }
            return false;
        }
        if(TextUtils.isEmpty(curYearName)) {
            logger.error("curYearName is null");
            if(iVehicleSelectV != null) {
                iVehicleSelectV.toast(StringResource.get().getString(R.string.plz_select_year));
            }
            return false;
        }
        if(TextUtils.isEmpty(curModelName)) {
            logger.error("curModelName is null");
            if(iVehicleSelectV != null) {
                iVehicleSelectV.toast(StringResource.get().getString(R.string.plz_select_vehicle_model));
            }
            return false;
        }

        List<EcuAttr> ecuAttrs = null;
        //车系
        VehicleIdentity.Series series = vehicleIdentity.getSeriesList().get(0);
        // Only the first year whose name matches is searched, and the loop stops there even when
        // no model in it matches, leaving ecuAttrs null.
        if(curSeriesName.equals(series.getName())) {
            //年份（只查找第一个匹配的年份）
            for(VehicleIdentity.Year year : series.getYearList()) {
                if(curYearName.equals(year.getName())) {
                    //型号
                    for(VehicleIdentity.Model model : year.getModelList()) {
                        if(curModelName.equals(model.getName())) {
                            ecuAttrs = model.getEcus().getEcuAttrs();
                            break;
                        }
                    }
                    break;
                }
            }
        }

        // When nothing matched, the vehicle is still built with an empty ECU list and the method
        // returns true.
        List<Ecu> ecuList = new ArrayList<>();
        if(ecuAttrs != null) {
            for (EcuAttr ecuAttr : ecuAttrs) {
                Ecu ecu = new Ecu();
                // The EcuAttr value becomes the Ecu name, and the routine path copied below is
                // what RoutineP uses in place of the table name as its asset folder key.
                ecu.setName(ecuAttr.getValue());
                ecu.setLine(ecuAttr.getLine());
                ecu.setRealName(ecuAttr.getRealName());
                ecu.setDwRoutinePath(ecuAttr.getDwRoutinePath());
                ecu.setRoutinePath(ecuAttr.getRoutinePath());
                ecuList.add(ecu);
            }
        }

        //vehicle
        iDiagTesterAppP.setCurrentVehicle(generateVehicle(ecuList));
        return true;
    }

    /**
     * 根据当前车型选择生成 Vehicle
     */
    public Vehicle generateVehicle(List<Ecu> ecuList) {
        // Uses the stored selection fields, so the series is always "RDP" and the year and model
        // are whatever getVehicleSelect last recorded.
        Vehicle vehicle = new Vehicle();
        vehicle.setSeries(curSeriesName);
        vehicle.setYear(curYearName);
        vehicle.setModel(curModelName);
        vehicle.setEcuList(ecuList);
        return vehicle;
    }

    /**
     * 注册广播
     */
    @Override
    public void registerReceiver() {
        // Registers for the three actions handled in onReceive; mContext must be set first, and
        // unregisterReceiver removes this same receiver.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refresh.vehicle.data");
        filter.addAction("action.expand.vehicle.group");
        filter.addAction("action.refresh.vehicle.select.ret");
        localBroadcastManager.registerReceiver(this, filter);
    }

    /**
     * 注销广播
     */
    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.unregisterReceiver(this);
    }

    /**
     * 广播接收器
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(TextUtils.isEmpty(action)) {
            return;
        }
        // The ItemName extra must be present, because a switch on a null String throws
        // NullPointerException. An unknown name changes no flag but still refreshes the list.
        if(action.equals("action.expand.vehicle.group")) {
            String itemName = intent.getStringExtra("ItemName");
            boolean isExpand = intent.getBooleanExtra("IsExpand", false);
            switch (itemName) {
                case "Series":
                    isSeriesExpand = isExpand;
                    break;
                case "Year":
                    isYearExpand = isExpand;
                    break;
                case "Model":
                    isModelExpand = isExpand;
                    break;
            }
            refreshVehicleSelect();
        }else if(action.equals("action.refresh.vehicle.data")) {
            //刷新车型选择上的内容
            refreshData(isSeriesExpand,isYearExpand,isModelExpand,curSeriesName,curYearName,curModelName);
        }else if(action.equals("action.refresh.vehicle.select.ret")) {
            logger.trace("ACTION_REFRESH_VEHICLE_SELECT_RET:" + iVehicleSelectV);
            // Without a view, the pick is not recorded either, because getVehicleSelect is only
            // called inside this check.
            if(iVehicleSelectV != null) {
                String groupFlag = intent.getStringExtra("GroupFlag");
                String itemName = intent.getStringExtra("ItemName");
                iVehicleSelectV.refreshVehicleSelect(getVehicleSelect(groupFlag, itemName));
            }
        }
    }
}
