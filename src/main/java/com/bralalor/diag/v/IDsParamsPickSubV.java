/*
 * View contract for a sub-view that takes a DsMultiplePageListener, a list of EcuDsParameter, a
 * visibility value and a parameterless loadDsParams trigger, on top of IV's setP.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bo.EcuDsParameter;
import com.bralalor.diag.v.vlistener.DsMultiplePageListener;

import java.util.List;

public interface IDsParamsPickSubV extends IV {

    /**
     * Same listener type that IDsValShowSubV accepts, so one listener object can serve both
     * sub-views.
     */
    void setDsMultiplePageListener(DsMultiplePageListener dsMultiplePageListener);

    /**
     * refreshData originList
     *
     * @param ecuDsParameters
     */
    void refreshData(List<EcuDsParameter> ecuDsParameters);

    /**
     * loadDsParams
     */
    void loadDsParams();

    /**
     * setVisibility
     *
     * @param visibility
     */
    void setVisibility(int visibility);

}
