/*
 * View contract taking a list of VehicleSelectBean, a title description string, and a plain
 * message string for toast, beside IV's setP.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bean.VehicleSelectBean;

import java.util.List;

public interface IVehicleSelectV extends IV {

    /**
     * refreshData
     * @param vehicles
     */
    void refreshData(List<VehicleSelectBean> vehicles);

    /**
     * refreshVehicleSelect
     * @param titleRetDesc
     */
    void refreshVehicleSelect(String titleRetDesc);

    void toast(String msg);

}
