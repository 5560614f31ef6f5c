/*
 * View contract shaped like IControllerSelectV but fed ObdFunctionSelectBean rows: a row list, a
 * title description string and a parameterless showEcuInfo call.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bean.ObdFunctionSelectBean;

import java.util.List;

public interface IObdFunctionSelectV extends IV {

    /**
     * refreshData
     *
     * @param controllerSelectBeans
     */
    void refreshData(List<ObdFunctionSelectBean> controllerSelectBeans);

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
