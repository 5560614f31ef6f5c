/*
 * View contract for a sub-view that gets a list of EcuDsParameter, an updateView request, start
 * and stop notifications and a visibility value, beside IV's setP.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bo.EcuDsParameter;
import com.bralalor.diag.v.vlistener.DsMultiplePageListener;

import java.util.List;

public interface IDsValShowSubV extends IV {

    /**
     * Same setter signature as in IDsParamsPickSubV, so one DsMultiplePageListener can be passed
     * to both sub-views.
     */
    void setDsMultiplePageListener(DsMultiplePageListener dsMultiplePageListener);

    /**
     * refreshData targetList
     *
     * @param ecuDsParameters
     */
    void refreshData(List<EcuDsParameter> ecuDsParameters);

    /**
     * updateView
     */
    void updateView();

    /**
     * onShowStart
     */
    void onShowStart();

    /**
     * onShowStop
     */
    void onShowStop();

    /**
     * setVisibility
     *
     * @param visibility
     */
    void setVisibility(int visibility);

}
