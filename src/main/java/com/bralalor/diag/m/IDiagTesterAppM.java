package com.bralalor.diag.m;

import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.xmlbean.VelrezoDiagDic;

import java.util.Map;

/**
 * Holds the current vehicle, its protocol number and the Sns dictionary map. Set the vehicle
 * before reading it.
 */
public interface IDiagTesterAppM extends IM {
    /**
     * 设置当前操作的车辆信息
     *
     * @param vehicle 车辆实体对象
     */
    void setCurrentVehicle(Vehicle vehicle);

    /**
     * 调用该方法获取当前车辆对象前请一定判断是否已经最先初始化后
     * 有当前操作车辆信息 ，否则容易造成NPE
     *
     * @return 当前操作的车辆
     */
    Vehicle getCurrentVehicle();

    /**
     * 设置当前车辆协议信息
     *
     * @param protocol 协议编号
     */
    void setCurrentProtocol(int protocol);

    /**
     * 获取当前操作车辆协议编号
     *
     * @return 当前车辆协议编号
     */
    int getCurrentProtocol();

    /**
     * 获取字典信息容器
     *
     * @return 字典信息Map
     */
    Map<String, VelrezoDiagDic.SnsDictionInfo> getSnsDictionInfoMap();

}
