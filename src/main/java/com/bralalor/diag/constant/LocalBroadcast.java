/*
 * Action strings for local broadcasts that close the app, start modules, refresh or expand
 * vehicle, controller and OBD-function selections, and trigger DTC reads and clears. The first two
 * values use a "local." prefix and the rest begin with "action.". Some values do not follow their
 * names: ACTION_EXPAND_CONTROLLER_GROUP holds "action.refresh.controller.select", which differs
 * from ACTION_REFRESH_CONTROLLER_SELECT_RET only by the ".ret" suffix.
 */
package com.bralalor.diag.constant;

/**
 * 本地广播类型
 */
public class LocalBroadcast {

    //完全退出当前应用程序
    public static final String ACTION_ACTIVITY_FINISH = "local.com.velrezo.activity.finish";
    //拉起子模块
    public static final String ACTION_START_MODULE = "local.com.velrezo.start.module";
    //刷新控制器数据
    public static final String ACTION_REFRESH_CONTROLLER_SELECT_RET = "action.refresh.controller.select.ret";
    /**
     * Carries no note of its own; it is a separate string from ACTION_REFRESH_VEHICLE_SELECT_RET
     * below.
     */
    public static final String ACTION_REFRESH_VEHICLE_DATA = "action.refresh.vehicle.data";
    //拉起车辆型号数据
    public static final String ACTION_EXPAND_VEHICLE_GROUP = "action.expand.vehicle.group";
    //刷新车辆型号
    public static final String ACTION_REFRESH_VEHICLE_SELECT_RET = "action.refresh.vehicle.select.ret";
    //拉起控制器型号列表
    public static final String ACTION_EXPAND_CONTROLLER_GROUP = "action.refresh.controller.select";
    //执行 dtc读取
    public static final String ACTION_DTC_READ = "action.dtc.read";
    //执行 dtc清除
    public static final String ACTION_DTC_CLEAR = "action.dtc.clear";
    //响应back按钮事件
    public static final String ACTION_ONBACK_PRESSED = "action.onback.pressed";
    //拉起OBD Function
    public static final String ACTION_EXPAND_OBDFUNCTION_GROUP = "action.refresh.obdfunction.select";
    //OBD Function结果返回
    public static final String ACTION_REFRESH_OBDFUNCTION_SELECT_RET = "action.refresh.obdfunction.select.ret";
}
