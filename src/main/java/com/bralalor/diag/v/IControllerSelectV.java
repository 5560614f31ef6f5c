/*
 * View contract, extending IV, whose implementers receive a list of ControllerSelectBean rows, a
 * title description string and a parameterless showEcuInfo request.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bean.ControllerSelectBean;

import java.util.List;

public interface IControllerSelectV extends IV {

    /**
     * refreshData
     *
     * @param controllerSelectBeans
     */
    void refreshData(List<ControllerSelectBean> controllerSelectBeans);

    /**
     * refreshControllerSelect
     *
     * @param titleRetDesc
     */
    void refreshControllerSelect(String titleRetDesc);

    /**
     * showEcuInfo
     */
    void showEcuInfo();
}
